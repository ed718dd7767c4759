/* Stand-in for the UserVoice SDK's Config: the support site, and the topic the portal opens on
   (-1: all topics). */
package com.uservoice.uservoicesdk;

public class Config {

    private final String site;
    private int topicId = -1;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
}
