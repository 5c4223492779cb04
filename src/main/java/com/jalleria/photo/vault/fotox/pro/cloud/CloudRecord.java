/*
 * A field-only holder with no behavior; its package-private fields can be read and written only by
 * classes in this package.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

public class CloudRecord {
    String localPath;
    String remoteId;
    Long lastModified;
    Long lastSyncTime;
    int retryCount;
}
