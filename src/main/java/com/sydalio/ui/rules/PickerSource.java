package com.sydalio.ui.rules;

/**
 * Where a new sender rule is picked from.
 */
public enum PickerSource {
    Sms, // history of SMS
    Contacts // from Contact Provider
}
