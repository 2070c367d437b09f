/*
 * Holds one messaging or social handle of a contact and turns it into a contacts-provider insert
 * of an instant-messaging data row. Equality and hash use only username and label, so two entries
 * that differ only in metadata are equal.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import java.util.Objects;

public final class SocialMedia {
   public final String username;
   public final SocialLabel label;
   public final DataIdMetadata metadata;

   public SocialMedia(String username, SocialLabel label, DataIdMetadata metadata) {
      // label must not be null: getClass() throws NullPointerException here if it is.
      label.getClass();
      this.username = username;
      this.label = label;
      this.metadata = metadata;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.username, this.label);
   }

   @Override
   public final String toString() {
      return "SocialMedia(username=" + this.username + ", label=" + this.label + ", metadata=" + this.metadata + ")";
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof SocialMedia)) {
            return false;
         }

         SocialMedia media = (SocialMedia) other;
         if (!Objects.equals(this.username, media.username) || !Checks.areEqual(this.label, media.label)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Each bit of flag overrides an argument: 1 drops rawContactId, 2 sets the offset to 0, and 4
    * clears isProfile. With flag 3 the row back-references the raw contact created by operation 0
    * of the same batch.
    */
   public static ContentProviderOperation toInsertOperation(SocialMedia media, Long rawContactId, int rawContactIdOffset, boolean isProfile, int flag) {
      Long effectiveRawContactId;
      if (((flag & 1) != 0)) {
         effectiveRawContactId = null;
      } else {
         effectiveRawContactId = rawContactId;
      }

      if (((flag & 2) != 0)) {
         rawContactIdOffset = 0;
      }

      if (((flag & 4) != 0)) {
         isProfile = false;
      }

      media.getClass();

      var label = media.label;
      // The label's type and custom text are mapped to a protocol pair whose first and second
      // values fill data5 and data6.
      StringPair protocol = SocialMediaUtils.protocolFor(label.type, label.customLabel);

      var operation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

      // A known raw contact id is written directly; otherwise the id comes from the result of the
      // earlier batch operation at rawContactIdOffset.
      if (effectiveRawContactId != null) {
         operation.withValue("raw_contact_id", effectiveRawContactId);
      } else {
         operation.withValueBackReference("raw_contact_id", rawContactIdOffset);
      }

      // Profile inserts mark a yield point, so the provider may yield between operations of a long
      // batch.
      if (isProfile) {
         operation.withYieldAllowed(true);
      }

      operation.withValue("mimetype", "vnd.android.cursor.item/im");
      operation.withValue("data1", media.username);
      operation.withValue("data5", protocol.first);
      operation.withValue("data6", protocol.second);
      return operation.build();
   }
}
