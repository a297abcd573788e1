/*
 * Serves GET /book by passing size straight to BookMapper and answering the returned books as
 * JSON.
 */
package cn.telrilio.example.service.book;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BookController {

    private final BookMapper bookMapper;

    public BookController(BookMapper bookMapper) {
        this.bookMapper = bookMapper;
    }

    @GetMapping("/book")
    public List<Book> books(@RequestParam("size") int size) {
        return bookMapper.selectFirst(size);
    }
}
