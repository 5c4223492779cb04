/*
 * Value object whose seven string fields all take part in equality, hashing and its text form. Two
 * keys are equal only when every field matches, with null equal only to null. hashCode folds the
 * fields in the same order as equals, so it stays consistent with it for hash-based collections.
 * toString joins the fields with a marker taken from AppPreferences.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

public class CloudSyncKey {
    String userId;
    String deviceId;
    String token;
    String folderId;
    String fileName;
    String mimeType;
    String checksum;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CloudSyncKey)) return false;

        CloudSyncKey that = (CloudSyncKey) o;

        // Each line compares one field; null on one side matches only null on the other.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) return false;
        if (token != null ? !token.equals(that.token) : that.token != null) return false;
        if (folderId != null ? !folderId.equals(that.folderId) : that.folderId != null) return false;
        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) return false;
        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null) return false;
        return checksum != null ? checksum.equals(that.checksum) : that.checksum == null;
    }

    @Override
    public int hashCode() {
        // Example: with only userId set and its hash h, the result is h times 31 to the sixth
        // power, wrapping on int overflow, since each later null field adds 0.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (token != null ? token.hashCode() : 0);
        result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (checksum != null ? checksum.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A marker follows every field, including the last, so the text always ends with one; a
        // null field is written as the text null.
        return userId + AppPreferences.LT_GT_MARKER +
                deviceId+ AppPreferences.LT_GT_MARKER +
                token+ AppPreferences.LT_GT_MARKER +
                folderId+ AppPreferences.LT_GT_MARKER +
                fileName+ AppPreferences.LT_GT_MARKER +
                mimeType+ AppPreferences.LT_GT_MARKER +
                checksum+ AppPreferences.LT_GT_MARKER;
    }
}
