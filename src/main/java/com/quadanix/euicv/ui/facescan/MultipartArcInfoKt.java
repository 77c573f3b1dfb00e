/*
 * Adds the four ARC fields of an ArcInfoVerify to a multipart form, skipping each one that is
 * null, and returns the same builder. Both dates have every slash removed, so a value of a/b/c is
 * sent as abc. A null arcInfo adds nothing. All four values are logged before any are added.
 */
package com.quadanix.euicv.ui.facescan;

import app.face.frame.ArcInfoVerify;

import timber.log.Timber;

import kotlin.text.StringsKt;

import okhttp3.MultipartBody;

public final class MultipartArcInfoKt {
   public static final MultipartBody.Builder addArcInfo(MultipartBody.Builder builder, ArcInfoVerify arcInfo) {
      String value = arcInfo != null ? arcInfo.getArc() : null;
      String resudeNum = value;
      value = arcInfo != null ? arcInfo.getDateOfIssue() : null;
      String arcIssueDate = value != null ? StringsKt.replace(value, "/", "", false) : null;
      value = arcInfo != null ? arcInfo.getDateOfExpiry() : null;
      String arcExpireDate = value != null ? StringsKt.replace(value, "/", "", false) : null;
      value = arcInfo != null ? arcInfo.getSerial() : null;
      String arcSequenceNum = value;
      Timber.d("resudeNum:" + resudeNum + ",arcIssueDate:" + arcIssueDate + ",arcExpireDate:" + arcExpireDate + ", arcSequenceNum:" + arcSequenceNum);
      if (resudeNum != null) builder.addFormDataPart("resudeNum", resudeNum);
      if (arcIssueDate != null) builder.addFormDataPart("arcIssueDate", arcIssueDate);
      if (arcExpireDate != null) builder.addFormDataPart("arcExpireDate", arcExpireDate);
      if (arcSequenceNum != null) builder.addFormDataPart("arcSequenceNum", arcSequenceNum);
      return builder;
   }
}
