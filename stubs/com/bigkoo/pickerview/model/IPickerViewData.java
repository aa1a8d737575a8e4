// Stand-in for com.bigkoo.pickerview.model.IPickerViewData (Android-PickerView 3.2.5, not served): an option's display text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
