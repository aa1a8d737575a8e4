package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * One page of a list.
 */
public class BasePageProtocol<T> {
    /**
     * Null when the reply carries no rows; returned as is.
     */
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
