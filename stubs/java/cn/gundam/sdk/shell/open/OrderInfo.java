package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC SDK's order, handed to the pay events.
 */
public class OrderInfo {

    private final String cpOrderId;
    private final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "OrderInfo{cpOrderId=" + cpOrderId + ", amount=" + amount + "}";
    }
}
