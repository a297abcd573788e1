package cn.telrilio.example.service.rpc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Item {

    private String name;

    /**
     * The port of the instance that answered.
     */
    private int port;
}
