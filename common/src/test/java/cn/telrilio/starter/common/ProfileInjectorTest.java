/*
 * Drives a profile post-processor subclass directly, without starting an application, and records
 * which hooks fire for given active profiles. The tests expect the all-profiles hook first, then
 * exactly one profile hook. That hook is the strongest of prd, stg, dev and local, whatever the
 * order they are listed in. With web type NONE, no hook fires unless the processor is built with
 * cloud true.
 */
package cn.telrilio.starter.common;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.common.injector.AbstractProfileEnvironmentPostProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.StandardEnvironment;

class ProfileInjectorTest {

    static class Recorder extends AbstractProfileEnvironmentPostProcessor {
        final List<String> calls = new ArrayList<>();

        Recorder(boolean cloud) {
            super(cloud);
        }

        @Override
        public void onAllProfiles(ConfigurableEnvironment env, SpringApplication application) {
            calls.add("all");
        }

        @Override
        public void onLocal(ConfigurableEnvironment env, SpringApplication application) {
            calls.add(LOCAL);
        }

        @Override
        public void onDev(ConfigurableEnvironment env, SpringApplication application) {
            calls.add(DEV);
        }

        @Override
        public void onStg(ConfigurableEnvironment env, SpringApplication application) {
            calls.add(STG);
        }

        @Override
        public void onPrd(ConfigurableEnvironment env, SpringApplication application) {
            calls.add(PRD);
        }
    }

    /**
     * Builds a fresh environment and application per case, so recorded calls never leak between
     * assertions.
     */
    private List<String> run(boolean cloud, WebApplicationType type, String... profiles) {
        StandardEnvironment env = new StandardEnvironment();
        env.setActiveProfiles(profiles);
        SpringApplication application = new SpringApplication(Object.class);
        // The web application type is what the cloud test varies: NONE versus SERVLET.
        application.setWebApplicationType(type);
        Recorder recorder = new Recorder(cloud);
        // Called directly rather than through SpringApplication.run, so no context is created and
        // only this processor's logic runs.
        recorder.postProcessEnvironment(env, application);
        return recorder.calls;
    }

    @Test
    void allProfilesFirstThenTheStrongestProfile() {
        // No active profiles gives only the all-profiles hook.
        assertThat(run(false, WebApplicationType.SERVLET)).containsExactly("all");
        assertThat(run(false, WebApplicationType.SERVLET, "local", "dev")).containsExactly("all", "dev");
        // prd outranks stg and local even when listed last.
        assertThat(run(false, WebApplicationType.SERVLET, "local", "stg", "prd")).containsExactly("all", "prd");
        // stg is listed first yet still wins over local, so rank decides, not position.
        assertThat(run(false, WebApplicationType.SERVLET, "stg", "local")).containsExactly("all", "stg");
        assertThat(run(false, WebApplicationType.SERVLET, "local")).containsExactly("all", "local");
    }

    @Test
    void cloudBootstrapContextIsSkippedUnlessAsked() {
        // NONE with cloud false is expected to run no hook at all, not even the all-profiles one.
        assertThat(run(false, WebApplicationType.NONE, "local")).isEmpty();
        assertThat(run(true, WebApplicationType.NONE, "local")).containsExactly("all", "local");
    }
}
