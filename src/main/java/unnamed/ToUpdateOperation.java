/*
 * The callable form of OrganizationData's toUpdateOperation, turning organization fields into a
 * contacts-provider update of an existing data row. The row is located by the numeric dataId in
 * the metadata. Without one, the method logs a warning and returns null.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

public final class ToUpdateOperation extends FunctionReferenceBase implements Invocable {
   /**
    * A single shared instance, which describes the referenced one-argument method to the base
    * class.
    */
   public static final ToUpdateOperation INSTANCE = new ToUpdateOperation(1, OrganizationData.class, "toUpdateOperation", "toUpdateOperation()Landroid/content/ContentProviderOperation;", 0);

   public ToUpdateOperation(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object value) {
      OrganizationData data = (OrganizationData) value;
      data.getClass();
      var officeLocation = data.officeLocation;
      var phoneticName = data.phoneticName;
      var symbol = data.symbol;
      var jobDescription = data.jobDescription;
      var department = data.department;
      var title = data.title;
      var company = data.company;
      var metadata = data.metadata;
      // These defaults stay unless metadata, its dataId and the parse all succeed. A dataId of
      // "42" enables the update, while "abc" or a missing dataId leaves update false.
      var dataId = -1L;
      var update = false;
      if (metadata != null) {
         var dataIdString = metadata.dataId;
         if (dataIdString != null) {
            var parsedId = LongParsing.parseOrNull(dataIdString);
            if (parsedId != null) {
               update = true;
               dataId = parsedId;
            }
         }
      }

      if (update) {
         var dataIdString = String.valueOf(dataId);
         // Targets the Data row whose _id equals the parsed id, so a dataId of "42" becomes the
         // selection argument "42".
         ContentProviderOperation.Builder operation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("_id = ?", new String[]{dataIdString});
         // A field that fails hasText is left out of the update, so its column keeps the stored
         // value. Fields that pass are trimmed before being written, and each maps to a fixed data
         // column, from data1 for company to data9 for office location.
         if (OrganizationData.hasText(company)) {
            operation.withValue("data1", company != null ? Trimming.trim(company).toString() : null);
         }

         if (OrganizationData.hasText(title)) {
            operation.withValue("data4", title != null ? Trimming.trim(title).toString() : null);
         }

         if (OrganizationData.hasText(department)) {
            operation.withValue("data5", department != null ? Trimming.trim(department).toString() : null);
         }

         if (OrganizationData.hasText(jobDescription)) {
            operation.withValue("data6", jobDescription != null ? Trimming.trim(jobDescription).toString() : null);
         }

         if (OrganizationData.hasText(symbol)) {
            operation.withValue("data7", symbol != null ? Trimming.trim(symbol).toString() : null);
         }

         if (OrganizationData.hasText(phoneticName)) {
            operation.withValue("data8", phoneticName != null ? Trimming.trim(phoneticName).toString() : null);
         }

         if (OrganizationData.hasText(officeLocation)) {
            operation.withValue("data9", officeLocation != null ? Trimming.trim(officeLocation).toString() : null);
         }

         return operation.build();
      } else {
         // Returns null rather than throwing, so this organization yields no operation.
         ReplyCallback.warn("Cannot update organization without dataId in metadata");
         return null;
      }
   }
}
