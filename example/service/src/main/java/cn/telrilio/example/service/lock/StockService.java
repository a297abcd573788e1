package cn.telrilio.example.service.lock;

import cn.telrilio.starter.redis.annotation.RedisLock;

import org.springframework.stereotype.Service;

@Service
public class StockService {

    /**
     * Holds the lock of the sku for the given time.
     */
    @RedisLock(prefixKey = "stock", key = "#sku")
    public long reserve(String sku, long holdMillis) throws InterruptedException {
        Thread.sleep(holdMillis);
        return System.currentTimeMillis();
    }

    /**
     * The same lock, waited for 200 ms at most.
     */
    @RedisLock(prefixKey = "stock", key = "#sku", waitTime = 200)
    public long tryReserve(String sku) {
        return System.currentTimeMillis();
    }
}
