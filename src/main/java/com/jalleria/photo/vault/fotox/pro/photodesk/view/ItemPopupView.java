package com.jalleria.photo.vault.fotox.pro.photodesk.view;

/**
 * The progress view of operations without a progress dialog; MediaActionHandler has none to show.
 */
public class ItemPopupView {
}
