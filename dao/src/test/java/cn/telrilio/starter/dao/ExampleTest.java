/*
 * Checks that each fluent call on an Example appends exactly one condition object in call order,
 * including or() and and(), which are recorded as conditions of their own. It also checks that the
 * include and prefix flags reach those objects as they were passed.
 */
package cn.telrilio.starter.dao;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.telrilio.starter.dao.condition.AndCondition;
import cn.telrilio.starter.dao.condition.BetweenCondition;
import cn.telrilio.starter.dao.condition.EqCondition;
import cn.telrilio.starter.dao.condition.GTCondition;
import cn.telrilio.starter.dao.condition.InCondition;
import cn.telrilio.starter.dao.condition.LTCondition;
import cn.telrilio.starter.dao.condition.LikeCondition;
import cn.telrilio.starter.dao.condition.NotEqCondition;
import cn.telrilio.starter.dao.condition.NotInCondition;
import cn.telrilio.starter.dao.condition.OrCondition;

import org.junit.jupiter.api.Test;

class ExampleTest {

    @Test
    void conditionsAreRecordedInCallOrder() {
        Example example = new Example();
        // Ten calls give ten conditions, so the gt sits at index 5, the lt at 6, the like at 8 and
        // the between at 9, which the casts below rely on.
        example.eq("a", 1).notEq("b", 2).in("c", 3).notIn("d", 4).or().gt("e", 5, true).lt("f", 6, false)
                .and().like("g", "x", true).between("h", 1, 9);
        assertThat(example.listCondition()).extracting(Object::getClass).containsExactly(
                EqCondition.class, NotEqCondition.class, InCondition.class, NotInCondition.class, OrCondition.class,
                GTCondition.class, LTCondition.class, AndCondition.class, LikeCondition.class, BetweenCondition.class);
        assertThat(((GTCondition) example.listCondition().get(5)).isInclude()).isTrue();
        assertThat(((LTCondition) example.listCondition().get(6)).isInclude()).isFalse();
        assertThat(((LikeCondition) example.listCondition().get(8)).getPrefix()).isTrue();
        BetweenCondition between = (BetweenCondition) example.listCondition().get(9);
        // between is given no flags, yet both ends come out inclusive.
        assertThat(between.isIncludeLeft() && between.isIncludeRight()).isTrue();
        // Page and sort stay null until they are set.
        assertThat(example.getPage()).isNull();
        assertThat(example.getSort()).isNull();
        // A null include flag is rejected with NullPointerException, so gt cannot be called
        // without it.
        assertThatThrownBy(() -> example.gt("x", 1, null)).isInstanceOf(NullPointerException.class);
    }
}
