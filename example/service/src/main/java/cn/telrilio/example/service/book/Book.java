/*
 * Row bean returned by BookMapper: an integer id and a book name.
 */
package cn.telrilio.example.service.book;

import lombok.Data;

@Data
public class Book {

    private Integer id;

    private String bookName;
}
