package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * Service accounts the user follows.
 */
public class MpListProtocol {
    /**
     * Reuses the IM account shape: id, token, photo and nickname per entry.
     */
    private List<NimAccountProtocol> users;

    public List<NimAccountProtocol> getUsers() {
        return users;
    }
}
