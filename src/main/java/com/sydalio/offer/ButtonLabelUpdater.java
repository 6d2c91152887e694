/*
 * Runnable that CountdownTask posts to the UI thread to put one label on the dialog's neutral
 * button.
 */
package com.sydalio.offer;

class ButtonLabelUpdater implements Runnable {
    final String text;
    final CountdownTask owner;

    ButtonLabelUpdater(CountdownTask owner, String text) {
        this.text = text;
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.prolongButton.setText(text);
    }
}
