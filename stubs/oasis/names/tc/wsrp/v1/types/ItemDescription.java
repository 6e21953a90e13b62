package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type ItemDescription: a JavaBean that Axis 1.4 serializes.
 */
public class ItemDescription implements java.io.Serializable {
    /**
     * WSRP 1.0 also gives this type extensions, absent here.
     */
    private String itemName;
    private LocalizedString description;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public LocalizedString getDescription() {
        return description;
    }

    public void setDescription(LocalizedString description) {
        this.description = description;
    }
}
