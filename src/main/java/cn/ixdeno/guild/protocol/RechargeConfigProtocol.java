/*
 * Holds the recharge amounts as boxed integers and each pay channel as a name with an int value.
 */
package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * Recharge amounts and pay channels.
 */
public class RechargeConfigProtocol {
    private List<Integer> amounts;
    private List<ChannelBean> channels;

    public List<Integer> getAmounts() {
        return amounts;
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    public static class ChannelBean {
        private String name;
        /**
         * A primitive, so it is 0 when never set.
         */
        private int value;

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }
}
