/*
 * Finds candidate classes on the classpath using only the annotation filters it is given, not
 * Spring's default component filters. The constructor turns each include and exclude annotation
 * into a filter, and more filters can be added afterwards. Because candidate checking always
 * returns true, the result of a scan depends on the filters alone.
 */
package cn.telrilio.starter.common.util.spring;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;

public class ClassPathScanningCandidateProvider extends ClassPathScanningCandidateComponentProvider {

    public ClassPathScanningCandidateProvider() {
        // Passing false turns off the default component include filters, so a scan matches nothing
        // until an include filter is added.
        super(false);
    }

    public ClassPathScanningCandidateProvider(Class[] includeAnnotations, Class[] excludeAnnotations) {
        super(false);
        // A null array is skipped, and each annotation class becomes one filter that matches
        // classes carrying that annotation.
        if (includeAnnotations != null) {
            for (Class annotation : includeAnnotations) {
                super.addIncludeFilter(new AnnotationTypeFilter(annotation));
            }
        }

        // Spring checks exclude filters before include filters, so a class carrying both an
        // included and an excluded annotation is rejected.
        if (excludeAnnotations != null) {
            for (Class annotation : excludeAnnotations) {
                super.addExcludeFilter(new AnnotationTypeFilter(annotation));
            }
        }
    }

    @Override
    public void addIncludeFilter(TypeFilter includeFilter) {
        super.addIncludeFilter(includeFilter);
    }

    @Override
    public void addExcludeFilter(TypeFilter excludeFilter) {
        super.addExcludeFilter(excludeFilter);
    }

    // accept every class that passed the filters, including interfaces and abstract classes
    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        return true;
    }
}
