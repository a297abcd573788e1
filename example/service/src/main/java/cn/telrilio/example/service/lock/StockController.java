/*
 * Serves GET /stock/{sku}. With quick=true it calls tryReserve, which ignores hold and waits for
 * the sku lock for 200 ms at most. Otherwise reserve holds the lock for hold milliseconds, 0 by
 * default. The answer is the time in milliseconds at which the locked method ran.
 */
package cn.telrilio.example.service.lock;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class StockController {

    private final StockService stockService;

    public StockController(StockService stockService) {
        this.stockService = stockService;
    }

    @GetMapping("/stock/{sku}")
    public long reserve(@PathVariable String sku, @RequestParam(defaultValue = "0") long hold,
                        @RequestParam(defaultValue = "false") boolean quick) throws InterruptedException {
        return quick ? stockService.tryReserve(sku) : stockService.reserve(sku, hold);
    }
}
