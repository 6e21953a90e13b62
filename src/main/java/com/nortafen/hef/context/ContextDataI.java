package com.nortafen.hef.context;

/**
 * Named string items. ContextData matches names without regard to case, and getItems matches by
 * prefix.
 */
public interface ContextDataI {

    // Gets all context items names.
    public String[] getItemNames();

    // Gets item value based on its name.  Returns null if it does not exist.
    public String getItemValue(String name);

    // Gets a subset of context items by context item name pattern.
    public ContextDataI getItems(String contextItemNameSubString);

    // Sets an item.
    public void setItem(String itemName, String itemValue);

    // Sets a set of items.
    public void setItems(String[] itemNames, String[] itemValues);

    // Sets a sets of items.
    public void setItems(ContextDataI contextData);

    // Deletes an item.
    public void deleteItem(String name);

    // Deletes a set of items.
    public void deleteItems(String[] names);

}
