// Stand-in for the app server's wallet endpoints: balance, recharge, withdraw, records, bills, pay password, in-page order payment.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static server.GuildServer.amount;
import static server.GuildServer.array;
import static server.GuildServer.failure;
import static server.GuildServer.find;
import static server.GuildServer.formOr;
import static server.GuildServer.format;
import static server.GuildServer.intOf;
import static server.GuildServer.money;
import static server.GuildServer.obj;
import static server.GuildServer.ok;
import static server.GuildServer.okMsg;
import static server.GuildServer.str;
import static server.GuildServer.strOr;
import static server.GuildServer.timeOf;

class WalletRoutes {
    static final String[] RECHARGE_STATUS = {"待支付", "已关闭", "已完成"};

    private final GuildServer server;

    WalletRoutes(GuildServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/api/v1/wallet/withdraw/captcha", false, server.captcha);
        server.route("GET", "/api/v1/wallet/paypassword/captcha", false, server.captcha);

        server.route("GET", "/api/v1/wallet/balance", true, r -> ok(obj("available", money(balance(r.account)))));

        server.route("GET", "/api/v1/wallet/recharge/config", true, r -> ok(server.state.getAsJsonObject("rechargeConfig")));

        // WalletApi.recharge: amount (yuan), payChannel; a new unpaid record, data = its charge
        server.route("POST", "/api/v1/wallet/recharge", true, r -> {
            BigDecimal amount = amount(r.require("amount"));
            checkRange("rechargeConfig", "充值", amount);
            String payChannel = r.require("payChannel");
            if (channel(payChannel) == null) {
                throw failure("不支持的支付方式");
            }
            long id = server.nextId();
            JsonObject record = obj("code", "R" + id, "chargeId", "ch_" + id + server.randomDigits(8),
                    "amount", money(amount), "payChannel", Integer.parseInt(payChannel), "status", 0,
                    "remark", "钱包充值", "time", System.currentTimeMillis());
            array(r.account, "recharges").add(record);
            return ok(charge(record));
        });

        // WalletApi.getRechargeInfo: chargeId of one of the user's unpaid recharges
        server.route("POST", "/api/v1/wallet/recharge/info", true, r -> {
            JsonObject record = find(array(r.account, "recharges"), "chargeId", r.require("chargeId"));
            if (record == null) {
                throw failure("充值订单不存在");
            }
            if (intOf(record, "status") != 0) {
                throw failure("该订单" + RECHARGE_STATUS[intOf(record, "status")]);
            }
            return ok(charge(record));
        });

        // WalletApi.getRechargeRecords: payChannel/status -1 = all, month "" or yyyy-MM, offset, limit
        server.route("POST", "/api/v1/wallet/recharge/records", true, r -> {
            String payChannel = formOr(r.form, "payChannel", "-1");
            String status = formOr(r.form, "status", "-1");
            String month = formOr(r.form, "month", "");
            return ok(page(r, "recharges",
                    rec -> chosen(payChannel, rec, "payChannel") && chosen(status, rec, "status")
                            && (month.isEmpty() || month.equals(format("yyyy-MM", timeOf(rec)))),
                    rec -> obj("status", intOf(rec, "status"), "statusText", RECHARGE_STATUS[intOf(rec, "status")],
                            "code", str(rec, "code"), "amount", str(rec, "amount"), "remark", strOr(rec, "remark", ""),
                            "chargeId", str(rec, "chargeId"), "actualPayAmount", strOr(rec, "paidAmount", ""),
                            "rechargeTime", timeOf(rec))));
        });

        server.route("GET", "/api/v1/wallet/withdraw/config", true, r -> {
            JsonObject config = server.state.getAsJsonObject("withdrawConfig");
            return ok(obj("minAmount", str(config, "minAmount"), "maxAmount", str(config, "maxAmount")));
        });

        server.route("GET", "/api/v1/wallet/withdraw/condition", true, r -> {
            boolean realAuth = intOf(r.account, "realAuthLevel") >= 4;
            JsonObject alipay = r.account.getAsJsonObject("alipay");
            String realAuthText = intOf(r.account, "realAuthState") == 2 ? "审核中" : realAuth ? "已认证" : "未认证";
            JsonArray list = new JsonArray();
            list.add(obj("type", "real_auth", "isPass", realAuth, "name", "实名认证", "value", realAuthText));
            list.add(obj("type", "bind_alipay", "isPass", alipay != null, "name", "绑定支付宝",
                    "value", alipay == null ? "未绑定" : GuildServer.maskAccount(str(alipay, "account"))));
            return ok(obj("isPass", realAuth && alipay != null, "list", list));
        });

        // WalletApi.sendSms: image code, amount; SMS to the user's mobile
        server.route("POST", "/api/v1/wallet/withdraw/sms", true, r -> {
            checkWithdrawAmount(r.account, amount(r.require("amount")));
            return server.sendSmsToAccount(r);
        });

        // WalletApi.withdraw: amount, smsCode, type; the balance drops and a record in review is added
        server.route("POST", "/api/v1/wallet/withdraw", true, r -> {
            if (intOf(r.account, "realAuthLevel") < 4 || !r.account.has("alipay")) {
                throw failure("未满足提现条件");
            }
            BigDecimal amount = amount(r.require("amount"));
            checkWithdrawAmount(r.account, amount);
            server.checkSms(str(r.account, "mobile"), r.require("smsCode"));
            BigDecimal fee = amount.multiply(new BigDecimal(str(server.state.getAsJsonObject("withdrawConfig"), "feeRate")))
                    .setScale(2, RoundingMode.HALF_UP);
            long now = System.currentTimeMillis();
            r.account.addProperty("balance", money(balance(r.account).subtract(amount)));
            array(r.account, "withdrawals").add(obj("code", "W" + server.nextId(), "amount", money(amount), "fee", money(fee),
                    "type", r.require("type"), "status", 0, "remark", "提现至支付宝 " + GuildServer.maskAccount(str(r.account.getAsJsonObject("alipay"), "account")),
                    "time", now));
            addBill(r.account, "提现", "-", amount, now);
            return okMsg("提现申请已提交");
        });

        // WalletApi.getWithdrawRecords: status -1 = all, beginDate/endDate yyyy-MM-dd or "", offset, limit
        server.route("POST", "/api/v1/wallet/withdraw/records", true, r -> {
            String status = formOr(r.form, "status", "-1");
            String begin = formOr(r.form, "beginDate", "");
            String end = formOr(r.form, "endDate", "");
            return ok(page(r, "withdrawals", rec -> {
                String day = format("yyyy-MM-dd", timeOf(rec));
                return chosen(status, rec, "status")
                        && (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
            }, rec -> obj("status", intOf(rec, "status"), "statusText", withdrawStatus(intOf(rec, "status")),
                    "code", str(rec, "code"), "amount", str(rec, "amount"), "fee", str(rec, "fee"),
                    "remark", strOr(rec, "remark", ""), "withdrawTime", timeOf(rec))));
        });

        server.route("GET", "/api/v1/wallet/paypassword/status", true, r -> ok(obj("init", r.account.has("payPassword"))));

        server.route("POST", "/api/v1/wallet/paypassword/init", true, r -> {
            if (r.account.has("payPassword")) {
                throw failure("支付密码已设置");
            }
            r.account.addProperty("payPassword", payPassword(r.require("password")));
            return okMsg("支付密码设置成功");
        });

        server.route("POST", "/api/v1/wallet/paypassword/check", true, r -> {
            checkPayPassword(r.account, r.require("password"));
            return okMsg("验证通过");
        });

        server.route("POST", "/api/v1/wallet/paypassword/change", true, r -> {
            checkPayPassword(r.account, r.require("oldPassword"));
            r.account.addProperty("payPassword", payPassword(r.require("password")));
            return okMsg("支付密码修改成功");
        });

        server.route("POST", "/api/v1/wallet/paypassword/sms", true, server::sendSmsToAccount);

        server.route("POST", "/api/v1/wallet/paypassword/retrieve", true, r -> {
            String password = payPassword(r.require("password"));
            server.checkSms(str(r.account, "mobile"), r.require("sms"));
            r.account.addProperty("payPassword", password);
            return okMsg("支付密码重置成功");
        });

        // WalletApi.getWalletRecordConditions: directions, and the months the user has bills in
        server.route("GET", "/api/v1/wallet/bill/conditions", true, r -> {
            JsonArray directions = new JsonArray();
            directions.add(obj("name", "全部", "value", "0"));
            directions.add(obj("name", "收入", "value", "1"));
            directions.add(obj("name", "支出", "value", "2"));
            Set<String> monthSet = new LinkedHashSet<>();
            for (JsonObject bill : newestFirst(array(r.account, "bills"))) {
                monthSet.add(format("yyyy-MM", timeOf(bill)));
            }
            JsonArray months = new JsonArray();
            months.add(obj("name", "全部", "value", ""));
            for (String m : monthSet) {
                months.add(obj("name", m.substring(0, 4) + "年" + m.substring(5) + "月", "value", m));
            }
            return ok(obj("direction", directions, "months", months));
        });

        // WalletApi.getWalletRecords: direction 0/""=all, 1 income, 2 expense; month "" or yyyy-MM; offset, limit
        server.route("POST", "/api/v1/wallet/bill/records", true, r -> {
            String direction = formOr(r.form, "direction", "");
            String month = formOr(r.form, "month", "");
            return ok(page(r, "bills",
                    bill -> (!direction.equals("1") || str(bill, "direction").equals("+"))
                            && (!direction.equals("2") || str(bill, "direction").equals("-"))
                            && (month.isEmpty() || month.equals(format("yyyy-MM", timeOf(bill)))),
                    bill -> {
                        String sign = str(bill, "direction");
                        return obj("changeName", str(bill, "name"), "createTime", format("yyyy-MM-dd HH:mm", timeOf(bill)),
                                "direction", sign, "changeAmount", str(bill, "amount"),
                                "colorValue", sign.equals("+") ? "#34A853" : "#FF6600");
                    }));
        });

        // WalletApi.getOrderInfo: the page's JSON keys; the order is "code" (and "client_id" when given)
        server.route("POST", "/api/v1/pay/order", true, r -> {
            JsonObject order = order(r);
            return ok(obj("orderId", str(order, "code"), "amount", str(order, "amount"), "subject", str(order, "subject")));
        });

        // WalletApi.payOrder: password, code, client_id, sign, timestamp; paid from the balance
        server.route("POST", "/api/v1/pay/submit", true, r -> {
            JsonObject order = order(r);
            checkPayPassword(r.account, r.require("password"));
            BigDecimal amount = new BigDecimal(str(order, "amount"));
            if (balance(r.account).compareTo(amount) < 0) {
                throw failure("余额不足");
            }
            long now = System.currentTimeMillis();
            r.account.addProperty("balance", money(balance(r.account).subtract(amount)));
            addBill(r.account, str(order, "subject"), "-", amount, now);
            order.addProperty("paidBy", str(r.account, "userNo"));
            return ok(obj("return_url", str(order, "returnUrl")));
        });
    }

    private JsonObject order(GuildServer.Request r) {
        JsonObject order = find(array(server.state, "orders"), "code", r.require("code"));
        String clientId = r.param("client_id");
        if (order == null || (clientId != null && !clientId.equals(str(order, "clientId")))) {
            throw failure("订单不存在");
        }
        if (order.has("paidBy")) {
            throw failure("订单已支付");
        }
        return order;
    }

    private JsonObject charge(JsonObject record) {
        JsonObject channel = channel(str(record, "payChannel"));
        return obj("id", str(record, "chargeId"), "chargeId", str(record, "chargeId"), "object", "charge",
                "order_no", str(record, "code"), "channel", str(channel, "channel"),
                "amount", new BigDecimal(str(record, "amount")).movePointRight(2).intValue(),
                "currency", "cny", "subject", strOr(record, "remark", ""), "paid", intOf(record, "status") == 2);
    }

    private JsonObject channel(String value) {
        return find(array(server.state.getAsJsonObject("rechargeConfig"), "channels"), "value", value);
    }

    /** Fails unless the amount is within the config's minAmount..maxAmount. */
    private void checkRange(String configKey, String what, BigDecimal amount) {
        JsonObject config = server.state.getAsJsonObject(configKey);
        if (amount.compareTo(new BigDecimal(str(config, "minAmount"))) < 0
                || amount.compareTo(new BigDecimal(str(config, "maxAmount"))) > 0) {
            throw failure(what + "金额须在" + str(config, "minAmount") + "到" + str(config, "maxAmount") + "元之间");
        }
    }

    private void checkWithdrawAmount(JsonObject account, BigDecimal amount) {
        checkRange("withdrawConfig", "提现", amount);
        if (amount.compareTo(balance(account)) > 0) {
            throw failure("提现金额超过可用余额");
        }
    }

    private static void checkPayPassword(JsonObject account, String password) {
        if (!account.has("payPassword")) {
            throw failure("请先设置支付密码");
        }
        if (!password.equals(str(account, "payPassword"))) {
            throw failure("支付密码错误");
        }
    }

    private static String payPassword(String password) {
        if (!password.matches("\\d{6}")) {
            throw failure("支付密码为6位数字");
        }
        return password;
    }

    static BigDecimal balance(JsonObject account) {
        return new BigDecimal(strOr(account, "balance", "0"));
    }

    static void addBill(JsonObject account, String name, String direction, BigDecimal amount, long time) {
        array(account, "bills").add(obj("name", name, "direction", direction, "amount", money(amount), "time", time));
    }

    private static String withdrawStatus(int status) {
        switch (status) {
            case 0:
                return "审核中";
            case 1:
                return "已拒绝";
            case 2:
                return "提现失败";
            case 5:
                return "已到账";
            default:
                return "处理中";
        }
    }

    /** Whether the record's key matches the wanted value; "-1" matches all. */
    private static boolean chosen(String wanted, JsonObject record, String key) {
        return wanted.equals("-1") || wanted.equals(str(record, key));
    }

    private static List<JsonObject> newestFirst(JsonArray list) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list) {
            rows.add(e.getAsJsonObject());
        }
        rows.sort((a, b) -> Long.compare(timeOf(b), timeOf(a)));
        return rows;
    }

    /** The user's records under the key, newest first, that the filter keeps, as rows: {"list": rows[offset, offset+limit)}. */
    private static JsonObject page(GuildServer.Request r, String key, Predicate<JsonObject> filter, Function<JsonObject, JsonObject> row) {
        int offset;
        int limit;
        try {
            offset = Integer.parseInt(formOr(r.form, "offset", "0"));
            limit = Integer.parseInt(formOr(r.form, "limit", "10"));
        } catch (NumberFormatException e) {
            throw failure("分页参数不正确");
        }
        if (offset < 0 || limit <= 0) {
            throw failure("分页参数不正确");
        }
        List<JsonObject> rows = newestFirst(array(r.account, key));
        rows.removeIf(filter.negate());
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            list.add(row.apply(rows.get(i)));
        }
        return obj("list", list);
    }
}
