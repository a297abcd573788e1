/*
 * MyBatis mapper; selectFirst hands size to its statement under the name size.
 */
package cn.telrilio.example.service.book;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BookMapper {

    List<Book> selectFirst(@Param("size") int size);
}
