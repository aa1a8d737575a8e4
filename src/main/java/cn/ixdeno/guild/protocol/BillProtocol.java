/*
 * Holds one bill row: its name, time, direction, amount and colour value, all as strings with
 * getters only.
 */
package cn.ixdeno.guild.protocol;

/**
 * One wallet bill row.
 */
public class BillProtocol {
    private String changeName;
    private String createTime;
    private String direction;
    private String changeAmount;
    /**
     * The colour arrives as text and is not parsed here.
     */
    private String colorValue;

    public String getChangeName() {
        return changeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDirection() {
        return direction;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getColorValue() {
        return colorValue;
    }
}
