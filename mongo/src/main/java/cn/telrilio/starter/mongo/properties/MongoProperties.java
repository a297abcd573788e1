/*
 * Holds settings bound from the ishow.mongodb prefix, rebuilt when configuration refreshes.
 */
package cn.telrilio.starter.mongo.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

@Data
@RefreshScope
@ConfigurationProperties(prefix = "ishow.mongodb")
public class MongoProperties {
  /**
   * True unless configured otherwise.
   */
  private Boolean enableCallBack = true;
}
