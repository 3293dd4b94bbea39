package hu.belmevo.remote.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A command the app is started with: from a link, or pending on the back end, where its "type" is
 * bundle, tour or coupon.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ShowBundleCommand.class, name = "bundle"),
		@JsonSubTypes.Type(value = ShowTourCommand.class, name = "tour"),
		@JsonSubTypes.Type(value = ValidateCouponCommand.class, name = "coupon") })
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ClientStartupCommand implements Serializable {
}
