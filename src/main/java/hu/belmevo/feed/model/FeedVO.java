package hu.belmevo.feed.model;

import java.util.List;

/**
 * The body of a feed upload: the device and its feed items.
 */
public class FeedVO {

    public final List<FeedItemVO> items;
    public String deviceId;

    public FeedVO(List<FeedItemVO> items) {
        this.items = items;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
