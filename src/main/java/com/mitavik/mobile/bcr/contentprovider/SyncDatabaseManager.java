/*
 * Moves business-card data between the app's content provider and the sync layer. It reads locally
 * changed cards, images and geo groups for upload, and writes downloaded cards, groups, geo groups
 * and images back into the provider. After uploads it also resets status and edit flags. Most
 * writes are queued as ContentProviderOperations in a BatchOperation and run against the provider
 * authority in one execute call, and reads go through a SafeContentResolver with each cursor
 * closed in a finally block. Card rows live in the contacts table, their detail rows in the data
 * table keyed by raw_contact_id, and photos in the photos table keyed by contact_id, so saves
 * touch these tables in that dependent order. A single static instance must be created with
 * createInstance before getInstance is called.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.mitavik.mobile.bcr.contacts.BatchOperation;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.model.BcrCardUpdateData;
import com.mitavik.mobile.bcr.model.CardImage;
import com.mitavik.mobile.bcr.sync.SyncData;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.ImageUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.bcr.utils.StringUtils;
import com.mitavik.mobile.bcr.vcard.VCardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SyncDatabaseManager {
  /**
   * Context captured when the single instance was built; every content URI, the provider authority
   * and each notifyChange call are derived from it.
   */
  private final Context _context;
  /**
   * Wrapper around the context's ContentResolver that handles every query, insert, update, delete
   * and batch execution here; only notifyChange goes to the plain resolver.
   */
  private final SafeContentResolver _safeContentResolver;
  /**
   * Process-wide instance; it is set once by createInstance and never cleared here.
   */
  private static SyncDatabaseManager _instance;

  private SyncDatabaseManager(Context context) {
    _context = context;
    _safeContentResolver = new SafeContentResolver(context.getContentResolver());
  }

  /**
   * Builds the instance only on the first call, so the context given to any later call is ignored
   * and the first one is kept.
   */
  public static SyncDatabaseManager createInstance(Context context) {
    if (_instance == null) {
      _instance = new SyncDatabaseManager(context);
    }
    return _instance;
  }

  /**
   * Does not create an instance lazily; calling this before createInstance throws
   * NullPointerException, so createInstance has to run first.
   */
  public static SyncDatabaseManager getInstance() {
    if (_instance == null) {
      throw new NullPointerException("DbManager instance is null");
    }
    return _instance;
  }

  /**
   * Marks every contacts row CHANGED_ALL with one unfiltered update. Both getChangedContacts and
   * getImageCards select that status, so afterwards each card is picked up again for body and
   * image upload.
   */
  public void setStatusChangedAll() throws BcrDatabaseException {
    // The query flag is passed to the provider on the update URI; observers are told about the
    // change once, through the explicit notifyChange after the batch has run.
    Uri updateUri = ContactsTable.getContentUri(_context).buildUpon()
        .appendQueryParameter("UPDATE_WITHOUT_NOTIFY_PARAMETER", "").build();
    BatchOperation batchOperation = new BatchOperation();
    batchOperation.add(
        ContentProviderOperation.newUpdate(updateUri)
            .withValue("status", BcrCardItem.CardStatus.CHANGED_ALL.name())
            .withYieldAllowed(true)
            .build());
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    // One notification on the plain contacts URI, sent only after the whole batch has executed.
    _context.getContentResolver().notifyChange(ContactsTable.getContentUri(_context), null);
  }

  /**
   * Gives each contacts row a new random UUID card_id and the CHANGED_ALL status, so no row keeps
   * its previous card_id and every card is queued for full upload again.
   */
  public void regenerateAllCardIdAndStatusChangedAll() throws BcrDatabaseException {
    Uri updateUri = ContactsTable.getContentUri(_context).buildUpon()
        .appendQueryParameter("UPDATE_WITHOUT_NOTIFY_PARAMETER", "").build();
    BatchOperation batchOperation = new BatchOperation();
    // Row ids are read first so that a separate update can be queued per row; a single bulk update
    // would write one UUID into every row.
    int ids[] = getContactsId();
    for (int id : ids) {
      String args[] = {String.valueOf(id)};
      batchOperation.add(
          ContentProviderOperation.newUpdate(updateUri)
              .withSelection("_id=?", args)
              .withValue("card_id", UUID.randomUUID().toString())
              .withValue("status", BcrCardItem.CardStatus.CHANGED_ALL.name())
              .withYieldAllowed(true)
              .build());
    }
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    _context.getContentResolver().notifyChange(ContactsTable.getContentUri(_context), null);
  }

  /**
   * Counts all contacts rows by projecting COUNT(*); returns 0 when the cursor is null or has no
   * first row.
   */
  public int getCountContacts() throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    int count = 0;
    Cursor cursor = _safeContentResolver.query(uri, new String[]{"COUNT(*)"}, null, null, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return count;
  }

  /**
   * Counts rows whose status is CHANGED_ALL or CHANGED_BODY, which is the same set
   * getChangedContacts pages through. Rows flagged is_delete are included, so deletions are
   * counted as pending upload.
   */
  public int getCountChangedContacts() throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    int count = 0;
    String where = null;
    String[] args = new String[]{
        BcrCardItem.CardStatus.CHANGED_ALL.name(), BcrCardItem.CardStatus.CHANGED_BODY.name()};
    where = DatabaseUtils.inForSelection("status", args.length);
    Cursor cursor = _safeContentResolver.query(uri, new String[]{"COUNT(*)"}, where, args, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return count;
  }

  /**
   * Counts rows with status CHANGED_ALL or ALTERED_IMAGE, which are the image-upload candidates.
   * Unlike the body count, it adds is_delete=0 so that deleted cards are not counted.
   */
  public int getCountChangedImageContacts() throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    int count = 0;
    String where = null;
    String[] args = new String[]{
        BcrCardItem.CardStatus.CHANGED_ALL.name(), BcrCardItem.CardStatus.ALTERED_IMAGE.name()};
    where = DatabaseUtils.inForSelection("status", args.length);
    where += " AND " + "is_delete" + "=0";
    Cursor cursor = _safeContentResolver.query(uri, new String[]{"COUNT(*)"}, where, args, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return count;
  }

  /**
   * Returns one page of changed cards (status CHANGED_ALL or CHANGED_BODY). The page covers cursor
   * positions from offset up to, but not including, size. Scalar columns are read from the
   * contacts table, and detail rows (phones, mails and so on) are added from the data table by
   * SyncDataConverter. Returns null when the cursor is null or the page is empty.
   */
  public BcrCardItem[] getChangedContacts(int offset, int size) throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    String[] projection = {"_id", "first_name",
        "last_name", "card_id",
        "geo_group", "organization_company",
        "organization_title", "time",
        "is_delete", "department",
        "group_id", "is_exported_to_sales_force",
        "geo_latitude_number", "geo_longitude_number",
        "place_name", "first_name_phonetic",
        "last_name_phonetic", "middle_name_phonetic",
        "birthday", "save_type",
        "sales_force_data"};
    String where = null;
    String[] args = new String[]{
        BcrCardItem.CardStatus.CHANGED_ALL.name(), BcrCardItem.CardStatus.CHANGED_BODY.name()};
    where = DatabaseUtils.inForSelection("status", args.length);
    Cursor cursor = _safeContentResolver.query(uri, projection, where, args, null);
    try {
      if (cursor == null) {
        return null;
      }
      // size is the end position: records are read up to min(count, size)
      int recordsCount = cursor.getCount() < size ? cursor.getCount() - offset : size - offset;
      if (recordsCount <= 0) {
        return null;
      }
      // Lookup of group id to title, loaded once per page; each card's categoryName comes from it
      // via the card's group_id.
      SparseArray<String> sparseArrayGroups = getAllGroups();
      String[] ids = new String[recordsCount];
      BcrCardItem[] bcrCards = new BcrCardItem[recordsCount];
      for (int i = 0; i < recordsCount; i++) {
        cursor.moveToPosition(offset + i);
        BcrCardItem cardItem = new BcrCardItem();
        // The local _id is kept in ids, parallel to bcrCards by index, because data-table rows
        // refer to a card through this value as raw_contact_id.
        ids[i] = cursor.getString(cursor.getColumnIndex("_id"));
        cardItem.firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        cardItem.lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        cardItem.organization = cursor.getString(cursor.getColumnIndex("organization_company"));
        cardItem.jobTitle = cursor.getString(cursor.getColumnIndex("organization_title"));
        cardItem.сardId = cursor.getString(cursor.getColumnIndex("card_id"));
        cardItem.geoGroup = cursor.getString(cursor.getColumnIndex("geo_group"));

        // The stored time uses a space between the date and time parts. Here it is switched to a
        // 'T' separator for the sync format, and insertCards and updateCards switch it back before
        // writing.
        cardItem.creationDate = cursor.getString(cursor.getColumnIndex("time"));
      if (cardItem.creationDate != null) {
        cardItem.creationDate = cardItem.creationDate.replace(" ", "T");
      }
        // Flag columns are stored as integers, and only the value 1 counts as true; the same
        // constant is reused for the exported flag below.
        final int isDeleteFlag = 1;
        cardItem.isDelete = isDeleteFlag == cursor.getInt(cursor.getColumnIndex("is_delete"));
        cardItem.department = cursor.getString(cursor.getColumnIndex("department"));

        cardItem.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        // SparseArray.get returns null for an id with no group row, so such a card gets a null
        // categoryName.
        cardItem.categoryName = sparseArrayGroups.get(cardItem.groupId);

        cardItem.isExportedToSalesForce =
            isDeleteFlag == cursor.getInt(cursor.getColumnIndex("is_exported_to_sales_force"));
        cardItem.geoLatitudeNumber = cursor.getDouble(cursor.getColumnIndex("geo_latitude_number"));
        cardItem.geoLongitudeNumber =
            cursor.getDouble(cursor.getColumnIndex("geo_longitude_number"));
        cardItem.placeName = cursor.getString(cursor.getColumnIndex("place_name"));
        cardItem.firstNamePhonetic = cursor.getString(cursor.getColumnIndex("first_name_phonetic"));
        cardItem.middleNamePhonetic = cursor.getString(cursor.getColumnIndex("middle_name_phonetic"));
        cardItem.lastNamePhonetic = cursor.getString(cursor.getColumnIndex("last_name_phonetic"));
        cardItem.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        cardItem.saveType = cursor.getInt(cursor.getColumnIndex("save_type"));
        // The blob is Base64-encoded with NO_WRAP, so the string has no line breaks; insertCards
        // and updateCards decode it with the same flag.
        byte[] salesForceData = cursor.getBlob(cursor.getColumnIndex("sales_force_data"));
        cardItem.salesForceData = salesForceData != null
            ? Base64.encodeToString(salesForceData,Base64.NO_WRAP)
            : null;
        bcrCards[i] = cardItem;
      }
      // Second query: every data row whose raw_contact_id is one of this page's _id values,
      // fetched in one IN selection.
      uri = DataTable.getContentUri(_context);
      where =  DatabaseUtils.inForSelection("raw_contact_id", ids.length);
      String selections[] = ids;
      // Keyed by the _id string so that the converter can attach each data row to its card. The
      // map holds the same objects as bcrCards, so whatever convert sets on them shows up in the
      // returned array.
      Map<String, BcrCardItem> cardItemMap = new HashMap<String, BcrCardItem>(recordsCount);
      for (int i = 0 ; i < ids.length; i++) {
          cardItemMap.put(ids[i], bcrCards[i]);
      }
      Cursor typeCursor = _safeContentResolver.query(uri, null, where, selections, null);
      try {
        SyncDataConverter.convert(typeCursor, _context, cardItemMap);
      } finally {
        CloseableUtils.close(typeCursor);
      }
      return bcrCards;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Returns photo payloads for up to maxCount cards whose status is CHANGED_ALL or ALTERED_IMAGE.
   * The result has one entry per photo row found, not per card: a card with no photo adds nothing
   * and a card with several adds several. Each entry is tagged with the server card_id. Returns
   * null when the cursor is null or no card qualifies.
   */
  public CardImage[] getImageCards(int maxCount) throws BcrDatabaseException {

    Uri uri = ContactsTable.getContentUri(_context);
    String projection[] = {"_id", "card_id"};
    String where = null;
    String[] args = new String[]{
        BcrCardItem.CardStatus.CHANGED_ALL.name(), BcrCardItem.CardStatus.ALTERED_IMAGE.name()};
    where = DatabaseUtils.inForSelection("status", args.length);
    Cursor cursor = _safeContentResolver.query(uri, projection, where, args, null);
    try {
      if (cursor == null) {
        return null;
      }

      // Caps the count at maxCount. With 7 matching rows and maxCount 5, cursor positions 0..4 are
      // read; a maxCount of 0 gives 0, so the method returns null.
      int recordsCount = cursor.getCount() < maxCount ? cursor.getCount() : maxCount;

      if (recordsCount <= 0) {
        return null;
      }

      String[] ids = new String[recordsCount];
      // Maps each local _id to its card_id, because photo rows carry only the local contact_id and
      // the upload needs the server card_id.
      Map<String, String> cardsId = new HashMap<String, String>();
      for (int i = 0; i < recordsCount; i++) {
        cursor.moveToPosition(i);
        ids[i] = cursor.getString(cursor.getColumnIndex("_id"));
        cardsId.put(ids[i], cursor.getString(cursor.getColumnIndex("card_id")));
      }
      // The contacts cursor is closed before the variable is reused for the photos query.
      CloseableUtils.close(cursor);

      uri = PhotosTable.getContentUri(_context);
      where = DatabaseUtils.inForSelection("contact_id", ids.length);
      String selections[] = ids;
      cursor = _safeContentResolver.query(uri, null, where, selections, null);
      try {
        if (cursor == null) {
          return null;
        }
        int recordsPhotoCount = cursor.getCount();
        CardImage[] cardImages = new CardImage[recordsPhotoCount];
        for (int i = 0; i < recordsPhotoCount; i++) {
          CardImage cardImage = new CardImage();
          cursor.moveToPosition(i);
          byte[] cardImageData = cursor.getBlob(cursor.getColumnIndex("value"));
          cardImage.setCardImageData(cardImageData);
          String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
          // The photo query was restricted to the collected ids, so each contact_id read here has
          // an entry in cardsId.
          cardImage.setCardId(cardsId.get(contactId));
          cardImages[i] = cardImage;
        }
        return cardImages;
      } finally {
        CloseableUtils.close(cursor);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Collects the distinct non-empty geoGroup names of the given cards and returns the matching geo
   * group rows with their location fields. Names with no row in the table are simply absent from
   * the result. Returns an empty array when no card names a geo group, and null when the query
   * cursor is null.
   */
  public GeoGroupItem[] getGeoGroups(BcrCardItem[] bcrCards) throws BcrDatabaseException {
    Set<String> nameGroups = new HashSet<String>();
    for (BcrCardItem bcrCard : bcrCards) {
      if (!TextUtils.isEmpty(bcrCard.geoGroup)) {
        nameGroups.add(bcrCard.geoGroup);
      }
    }
    GeoGroupItem[] geoGroupItems;
    // Skips the query entirely when no names were collected, so no IN selection is built with zero
    // placeholders.
    if (nameGroups.size() == 0) {
      geoGroupItems = new GeoGroupItem[0];

    } else {
      Uri uri = GeoGroupsTable.getContentUri(_context);

      String where = DatabaseUtils.inForSelection("name", nameGroups.size());
      String[] args = new String[nameGroups.size()];
      nameGroups.toArray(args);

      Cursor cursor = _safeContentResolver.query(uri, null, where, args, null);

      try {
        if (cursor == null) {
          return null;
        }
        int recordsCount = cursor.getCount();
        geoGroupItems = new GeoGroupItem[recordsCount];
        for (int i = 0; i < recordsCount; i++) {
          cursor.moveToPosition(i);
          GeoGroupItem geoGroupItem = new GeoGroupItem();
          geoGroupItem.name = cursor.getString(cursor.getColumnIndex("name"));
          geoGroupItem.countryCode =
              cursor.getString(cursor.getColumnIndex("country_code"));
          geoGroupItem.stateCode = cursor.getString(cursor.getColumnIndex("state_code"));
          geoGroupItem.city = cursor.getString(cursor.getColumnIndex("city"));
          geoGroupItem.geoLatitude =
              cursor.getDouble(cursor.getColumnIndex("geo_latitude"));
          geoGroupItem.geoLongitude =
              cursor.getDouble(cursor.getColumnIndex("geo_longitude"));
          geoGroupItems[i] = geoGroupItem;
        }
      } finally {
        CloseableUtils.close(cursor);
      }
    }
    return geoGroupItems;
  }

  /**
   * Builds a map from group _id to title for every group row. Titles come from getGroupTitle, so
   * system group types get their system names instead of the stored title. Returns null when the
   * cursor is null.
   */
  private SparseArray<String> getAllGroups() throws BcrDatabaseException {
    SparseArray<String> sparseArray = null;
    Uri uri = GroupsTable.getContentUri(_context);
    Cursor cursor = null;
    String[] projection = new String[]{"_id", "title", "group_type"};
    try {
      cursor = _safeContentResolver.query(uri, projection, null, null, null);
      if (cursor == null) {
        return null;
      }
      int count = cursor.getCount();
      sparseArray = new SparseArray<String>(count);
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String title = getGroupTitle(cursor);
        sparseArray.put(id, title);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return sparseArray;
  }

  /**
   * Reads every contacts _id in cursor order; returns null when the cursor is null and an empty
   * array when the table is empty.
   */
  private int[] getContactsId() throws BcrDatabaseException {
    int[] ids = null;
    Uri uri = ContactsTable.getContentUri(_context);
    Cursor cursor = null;
    String[] projection = new String[]{"_id"};
    try {
      cursor = _safeContentResolver.query(uri, projection, null, null, null);
      if (cursor == null) {
        return null;
      }
      int count = cursor.getCount();
      ids = new int[count];
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        ids[i] = id;
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return ids;
  }

  /**
   * Uses group_type as an index into GroupType.values(). The three system types map to their
   * getSystemName() value, and any other type uses the stored title column.
   */
  private String getGroupTitle(Cursor cursor) {
    String title;
    int typeIndex = cursor.getInt(cursor.getColumnIndex("group_type"));
    // A negative or too-large group_type falls back to the UNSORTED type's value, so the array
    // lookup below cannot go out of bounds. For example, a stored value of 99 is treated as
    // UNSORTED.
    if (typeIndex < 0 || typeIndex > GroupsTable.GroupType.values().length - 1){
      typeIndex = GroupsTable.GroupType.UNSORTED.type;
    }
    GroupsTable.GroupType type = GroupsTable.GroupType.values()[typeIndex];
    switch (type) {
      case MY_BUSINESS_CARDS:
        title = GroupsTable.GroupType.MY_BUSINESS_CARDS.getSystemName();
        break;
      case UNSORTED:
        title = GroupsTable.GroupType.UNSORTED.getSystemName();
        break;
      case INBOX_CARDS:
        title = GroupsTable.GroupType.INBOX_CARDS.getSystemName();
        break;
      default:
        title = cursor.getString(cursor.getColumnIndex("title"));
    }
    return title;
  }


  /**
   * Returns the card ids from serverItems[startIndex..finishIndex) that already exist in the
   * contacts table; items flagged deleted are included. If the window holds A, B and C and only B
   * is stored, the result is {B}. Throws BcrDatabaseException when the cursor is null.
   */
  private Set<String> getCardsId(BcrCardItem[] serverItems, int startIndex, int finishIndex) throws BcrDatabaseException {
    List<String> ids = new ArrayList<String>();

    for (int i = startIndex; i < finishIndex; i++) {
      BcrCardItem cardItem = serverItems[i];
      ids.add(cardItem.сardId);
    }

    int recordsCount = ids.size();
    Uri databasecardIdsUri = ContactsTable.getContentUri(_context);
    String projection[] = {"card_id"};
    String where = DatabaseUtils.inForSelection("card_id", recordsCount);
    String[] args = new String[recordsCount];
    ids.toArray(args);
    Cursor cursor = null;
    try {
      cursor = _safeContentResolver.query(databasecardIdsUri, projection, where, args, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      int count = cursor.getCount();
      Set<String> cardsId = new HashSet<String>(count);
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final String id = cursor.getString(cursor.getColumnIndex("card_id"));
        cardsId.add(id);
      }
      return cardsId;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Looks up the contacts _id for one card_id and returns the first match, or -1 when no row has
   * that card_id. Throws when the cursor is null.
   */
  public int getContactsId(String cardId) throws BcrDatabaseException {
    int id = -1;
    Uri uri = ContactsTable.getContentUri(_context);
    String projection[] = {"_id"};
    String[] selectionArgs = new String[]{cardId};
    Cursor cursor = null;
    try {
      cursor =
          _safeContentResolver.query(uri, projection, "card_id" + "=?", selectionArgs, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      if (cursor.moveToFirst()) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
      }
      return id;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Maps card_id to contacts _id for the items in the list that are not flagged deleted;
   * updateCards uses this to find which raw_contact_id's data rows to replace. Card ids with no
   * local row are absent from the map.
   */
  private Map<String, Integer> getCardsId(List<BcrCardItem> serverItems, int startIndex, int finishIndex) throws BcrDatabaseException {
    int maxCount = finishIndex - startIndex;
    // Get ids
    List<String> ids = new ArrayList<String>();
    for (BcrCardItem cardItem : serverItems) {
      if (!cardItem.isDelete) {
        ids.add(cardItem.сardId);
      }
    }
    // Search in database
    int recordsCount = ids.size();
    Uri databasecardIdsUri = ContactsTable.getContentUri(_context);
    String projection[] = {"card_id", "_id"};
    String where = DatabaseUtils.inForSelection("card_id", recordsCount);
    String[] args = new String[recordsCount];
    ids.toArray(args);
    Cursor cursor = null;

    Map<String, Integer> cardsId = new HashMap<String, Integer>();
    try {
      cursor = _safeContentResolver.query(databasecardIdsUri, projection, where, args, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      int count = cursor.getCount();
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final String id = cursor.getString(cursor.getColumnIndex("card_id"));
        final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        cardsId.put(id, rowId);
      }
    } finally {
      CloseableUtils.close(cursor);
    }
    return cardsId;
  }


  /**
   * Maps title to _id for group rows whose stored title is one of groupNames. Titles without a row
   * are missing from the map, and saveDownloadedCards uses that gap to decide which groups to
   * insert. When two rows share a title, the later cursor row wins.
   */
  private Map<String, Integer> getIdsGroupsTable(Set<String> groupNames) throws BcrDatabaseException {
    int recordsCount = groupNames.size();
    Uri databaseGroupsIdsUri = GroupsTable.getContentUri(_context);
    String projection[] = {"_id", "title"};
    String where = DatabaseUtils.inForSelection("title", recordsCount);
    String[] args = new String[recordsCount];
    // Starts at -1 so that the pre-increment fills args from index 0 to size-1, in the set's
    // iteration order.
    int index = -1;

    for (String groupName : groupNames) {
      args[++index] = groupName;
    }

    Cursor cursor = null;
    try {
      cursor = _safeContentResolver.query(databaseGroupsIdsUri, projection, where, args, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      int count = cursor.getCount();
      Map<String, Integer> titleAndIds = new HashMap<String, Integer>(count);
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        titleAndIds.put(title, _id);
      }
      return titleAndIds;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Same lookup as getIdsGroupsTable, but for the geo groups table matched on name; names without
   * a row are missing from the result.
   */
  private Map<String, Integer> getIdsGeoGroupsTable(Set<String> geoGroupNames) throws BcrDatabaseException {
    int recordsCount = geoGroupNames.size();
    Uri databaseGroupsIdsUri = GeoGroupsTable.getContentUri(_context);
    String projection[] = {"_id", "name"};
    String where = DatabaseUtils.inForSelection("name", recordsCount);
    String[] args = new String[recordsCount];
    int index = -1;

    for (String groupName : geoGroupNames) {
      args[++index] = groupName;
    }

    Cursor cursor = null;
    try {
      cursor = _safeContentResolver.query(databaseGroupsIdsUri, projection, where, args, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      int count = cursor.getCount();
      Map<String, Integer> titleAndIds = new HashMap<String, Integer>(count);
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        final String title = cursor.getString(cursor.getColumnIndex("name"));
        final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        titleAndIds.put(title, _id);
      }
      return titleAndIds;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Collects the display title of every group row through getGroupTitle, so system groups appear
   * under their system names; throws when the cursor is null.
   */
  private Set<String> getNameGroupsTable() throws BcrDatabaseException {
    Uri databaseGroupsIdsUri = GroupsTable.getContentUri(_context);
    String projection[] = {"title", "group_type"};
    Cursor cursor = null;
    try {
      cursor = _safeContentResolver.query(databaseGroupsIdsUri, projection, null, null, null);
      if (cursor == null) {
        throw new BcrDatabaseException(new SQLException("Cursor is NULL!"));
      }
      int count = cursor.getCount();
      Set<String> titles = new HashSet<String>(count);
      for (int i = 0; i < count; i++) {
        cursor.moveToPosition(i);
        String title = getGroupTitle(cursor);
        titles.add(title);
      }
      return titles;
    } finally {
      CloseableUtils.close(cursor);
    }
  }

  /**
   * Inserts one groups row per title with sort_order 0, each as an immediate single insert rather
   * than a batched one. The new row id is then written into groupId on every card in [startIndex,
   * finishIndex) whose categoryName equals that title. Does nothing for an empty set.
   */
  private void insertGroupTables(Set<String> groupTitles, BcrCardItem[] bcrCardItems, int startIndex, int finishIndex)
      throws BcrDatabaseException {
    if (groupTitles.size() != 0) {
      List<String> listInsertGroups = new ArrayList<String>();
      Set<String> databaseGroupTitles = getNameGroupsTable();
      for (String title : groupTitles) {
        if (!databaseGroupTitles.equals(title)) {
          listInsertGroups.add(title);
        }
      }
      Uri groupsUri = GroupsTable.getContentUri(_context);
      for (String title : listInsertGroups) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("sort_order", 0);
        Uri uri = _safeContentResolver.insert(groupsUri, values);
        // The id is parsed from the last path segment of the returned row URI; a URI ending in /42
        // gives groupId 42.
        int groupId = Integer.valueOf(uri.getLastPathSegment());

        for (int j = startIndex; j < finishIndex; j++) {
          if (TextUtils.equals(title, bcrCardItems[j].categoryName)) {
            bcrCardItems[j].groupId = groupId;
          }
        }
      }
    }
  }

  /**
   * Inserts the given groups that are not equal, according to GroupItem.equals, to any group
   * returned by DatabaseManager. The comparison is a nested scan over both lists. Only the title
   * and sort_order 0 are written. Returns at once for a null or empty list.
   */
  public void createIfNotExistsGroupTables(List<GroupsWithCounterTable.GroupItem> groupItems) throws BcrDatabaseException {
    if (groupItems == null || groupItems.size() == 0) {
      return;
    }

    List<GroupsWithCounterTable.GroupItem> insertItems = new ArrayList<GroupsWithCounterTable.GroupItem>();

    List<GroupsWithCounterTable.GroupItem> bdGroupItems = DatabaseManager.getInstance().getGroupItems();
    for (GroupsWithCounterTable.GroupItem groupItem : groupItems) {
      boolean isAdded = true;
      for (GroupsWithCounterTable.GroupItem itemFromDB : bdGroupItems) {
        if (groupItem.equals(itemFromDB)) {
          isAdded = false;
          break;
        }
      }
      if (isAdded) {
        insertItems.add(groupItem);
      }
    }

    BatchOperation batchOperation = new BatchOperation();
    Uri groupUri = GroupsTable.getContentUri(_context);
    for (GroupsWithCounterTable.GroupItem groupItem : insertItems) {
      batchOperation.add(ContentProviderOperation.newInsert(groupUri)
          .withValue("title", groupItem.title)
          .withValue("sort_order", 0)
          .withYieldAllowed(true).build());

    }
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));

  }

  /**
   * Same pattern as createIfNotExistsGroupTables for geo groups, except that each new row gets all
   * of its location fields in addition to its name.
   */
  public void createIfNotExistsGeoGroupTables(List<GeoGroupItem> geoGroupItems) throws BcrDatabaseException {
    if (geoGroupItems == null || geoGroupItems.size() == 0) {
      return;
    }

    List<GeoGroupItem> insertItems = new ArrayList<GeoGroupItem>();

    List<GeoGroupItem> bdGeoGroupItems = DatabaseManager.getInstance().getGeoGroupItems();
    for (GeoGroupItem groupItem : geoGroupItems) {
      boolean isAdded = true;
      for (GeoGroupItem itemFromDB : bdGeoGroupItems) {
        if (groupItem.equals(itemFromDB)) {
          isAdded = false;
          break;
        }
      }
      if (isAdded) {
        insertItems.add(groupItem);
      }
    }

    BatchOperation batchOperation = new BatchOperation();
    Uri groupUri = GeoGroupsTable.getContentUri(_context);
    for (GeoGroupItem groupItem : insertItems) {
      batchOperation.add(ContentProviderOperation.newInsert(groupUri)
          .withValue("city", groupItem.city)
          .withValue("country_code", groupItem.countryCode)
          .withValue("geo_latitude", groupItem.geoLatitude)
          .withValue("geo_longitude", groupItem.geoLongitude)
          .withValue("name", groupItem.name)
          .withValue("state_code", groupItem.stateCode)
          .withYieldAllowed(true).build());

    }
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));

  }

  /**
   * Inserts a geo group row holding only the name for each given name, one immediate insert per
   * name. The location columns stay at their table defaults until saveGeoGroups updates rows
   * matched by name.
   */
  private void insertGeoGroupTables(Set<String> geoGroupNames, int startIndex, int finishIndex) throws BcrDatabaseException {
    if (geoGroupNames.size() != 0) {
      Uri geoGroupsUri = GeoGroupsTable.getContentUri(_context);
      for (String name : geoGroupNames) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        _safeContentResolver.insert(geoGroupsUri, values);
      }
    }
  }


  /**
   * Rewrites the title of each group row found by id, then copies that id into groupId on each
   * card in [startIndex, endIndex) whose categoryName matches the title. The ids therefore reach
   * the cards before their insert or update operations are built. Does nothing for an empty map.
   */
  private void updateGroupTables(Map<String, Integer> titleAndIdGroups, BcrCardItem[] cardItems, int startIndex, int endIndex)
      throws BcrDatabaseException {
    if (titleAndIdGroups.size() != 0) {
      BatchOperation batchOperation = new BatchOperation();
      Uri groupsUri = GroupsTable.getContentUri(_context);
      for (Map.Entry<String, Integer> groupsIdTitle : titleAndIdGroups.entrySet()) {
        batchOperation.add(ContentProviderOperation.newUpdate(groupsUri)
            .withSelection("_id" + "=?", new String[]{String.valueOf(groupsIdTitle.getValue())})
            .withValue("title", groupsIdTitle.getKey())
            .withYieldAllowed(true).build());
      }
      // Runs at once in its own batch, separate from the card batch that saveDownloadedCards
      // executes later.
      batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));

      for (Map.Entry<String, Integer> titleAndId : titleAndIdGroups.entrySet()) {
        for (int i = startIndex; i < endIndex; i++) {
          if (TextUtils.equals(cardItems[i].categoryName, titleAndId.getKey())) {
            cardItems[i].groupId = titleAndId.getValue();
          }
        }
      }
    }
  }

  /**
   * Rewrites the name of each geo group row found by id, in a batch of its own. Cards refer to geo
   * groups through the geo_group name column, so no id is copied onto them here.
   */
  private void updateGeoGroupTables(Map<String, Integer> titleAndIdGeoGroups, BcrCardItem[] cardItems, int startIndex, int endIndex)
      throws BcrDatabaseException {
    if (titleAndIdGeoGroups.size() != 0) {
      BatchOperation batchOperation = new BatchOperation();
      Uri groupsUri = GeoGroupsTable.getContentUri(_context);
      for (Map.Entry<String, Integer> groupsIdTitle : titleAndIdGeoGroups.entrySet()) {
        batchOperation.add(ContentProviderOperation.newUpdate(groupsUri)
            .withSelection("_id" + "=?", new String[]{String.valueOf(groupsIdTitle.getValue())})
            .withValue("name", groupsIdTitle.getKey())
            .withYieldAllowed(true).build());
      }
      batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    }
  }

  /**
   * Picks the card ids of the items flagged deleted and queues their deletion through the list
   * overload.
   */
  private void deleteCards(BcrCardItem[] serverItems, BatchOperation batchOperation) {
    List<String> listCardsId = new ArrayList<String>();
    for (BcrCardItem serverItem : serverItems) {
      if (serverItem.isDelete) {
        listCardsId.add(serverItem.сardId);
      }
    }
    deleteCards(listCardsId, batchOperation);
  }

  /**
   * Queues two steps per card. First one update sets is_delete=1 on every listed card. Then a
   * separate delete for each card removes the row only if is_edited is 0. The flag is set first so
   * that a row spared by the delete still carries it and can be removed later by deleteContact.
   * For ids A and B where B has is_edited 1, A is deleted and B stays with is_delete 1.
   */
  private void deleteCards(List<String> listCardsId, BatchOperation batchOperation) {
    int recordsCount = listCardsId.size();
    if (recordsCount != 0) {
      Uri databaseContactsUri = ContactsTable.getContentUri(_context);
      String[] args = new String[recordsCount];
      listCardsId.toArray(args);
      String where = DatabaseUtils.inForSelection("card_id", args.length);
      batchOperation.add(ContentProviderOperation.newUpdate(databaseContactsUri)
          .withSelection(where, args)
          .withValue("is_delete", "1")
          .withYieldAllowed(true)
          .build());
      for (int i = 0; i < recordsCount; i++) {
        where = "card_id" + "=? AND " + "is_edited" + "=?";
        String[] argsDelete = {String.valueOf(listCardsId.get(i)), "0"}; // не удалено только при редактировании.
        batchOperation.add(ContentProviderOperation.newDelete(databaseContactsUri)
            .withSelection(where, argsDelete)
            .withYieldAllowed(true)
            .build());
      }
    }
  }

  /**
   * Copies the server's location fields onto geo group rows matched by name. A name with no row
   * matches nothing, and no row is inserted for it here.
   */
  public void saveGeoGroups(GeoGroupItem[] BcrGeoGroups) throws BcrDatabaseException {

    Uri uri = GeoGroupsTable.getContentUri(_context);

    BatchOperation batchOperation = new BatchOperation();

    for (GeoGroupItem BcrGeoGroup : BcrGeoGroups) {
      batchOperation.add(ContentProviderOperation.newUpdate(uri)
          .withSelection("name" + "=?", new String[]{BcrGeoGroup.name})
          .withValue("city", BcrGeoGroup.city)
          .withValue("country_code", BcrGeoGroup.countryCode)
          .withValue("state_code", BcrGeoGroup.stateCode)
          .withValue("geo_latitude", BcrGeoGroup.geoLatitude)
          .withValue("geo_longitude", BcrGeoGroup.geoLongitude)
          .withYieldAllowed(true)
          .build());
    }
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
  }

  /**
   * Applies one window, serverItems[startIndex..finishIndex), of downloaded cards. Items are
   * sorted into deletes, updates and inserts depending on whether their card_id already exists
   * locally. Missing groups and geo groups are then resolved or created in immediate writes,
   * because card operations read each item's groupId when they are built. The card deletes,
   * inserts and updates go into one batch, which is followed by a single change notification.
   */
  public void saveDownloadedCards(final BcrCardItem[] serverItems, int startIndex, int finishIndex) throws BcrDatabaseException {
    Set<String> groupsTitles = new HashSet<String>(); // группы, которые пришли в пачке и из базы из таблицы Groups
    Set<String> geoGroupNames = new HashSet<String>(); // геогруппы, которые пришли в пачке и из базы из таблицы GeoGroups

    List<String> listDeleteCards = new ArrayList<String>(); // удаленные визитки с сервера
    List<BcrCardItem> listUpdateCards = new ArrayList<BcrCardItem>(); // обновленные визитки с сервера
    List<BcrCardItem> listInsertCards = new ArrayList<BcrCardItem>(); // добавленные визитки с сервера, которых нет в базе
    BatchOperation batchOperation = new BatchOperation();
    // One query finds which card ids in this window already have a local row.
    Set<String> cardsId = getCardsId(serverItems, startIndex, finishIndex);
    // Prepare data for database
    for (int i = startIndex; i < finishIndex; i++) {
      BcrCardItem serverItem = serverItems[i];
      if (serverItem.isDelete) {
          // A deletion for a card that was never stored locally needs no work and is dropped.
          if(cardsId.contains(serverItem.сardId)) {
              listDeleteCards.add(serverItem.сardId);
          }
      } else {
        if (cardsId.contains(serverItem.сardId)) {
          listUpdateCards.add(serverItem);
        } else {
          listInsertCards.add(serverItem);
        }
        String groupsTitle = serverItems[i].categoryName;
        if (!TextUtils.isEmpty(groupsTitle)) {
          groupsTitles.add(groupsTitle);
        }
        if (!TextUtils.isEmpty(serverItems[i].geoGroup)) {
          geoGroupNames.add(serverItems[i].geoGroup);
        }
      }
    }

    // Delete in database
    deleteCards(listDeleteCards, batchOperation);

    // Group tables
    if (groupsTitles.size() > 0) {
      // Existing group titles get their ids copied onto the cards. Titles missing from the lookup
      // map are inserted right away, so those new ids are also set on the cards before insertCards
      // and updateCards read groupId.
      Map<String, Integer> titleAndIdGroups = getIdsGroupsTable(groupsTitles);
      updateGroupTables(titleAndIdGroups, serverItems, startIndex, finishIndex);
      Set<String> groupTitlesToInsert = new HashSet<String>();
      for (String title : groupsTitles) {
        if (!titleAndIdGroups.containsKey(title)) {
          groupTitlesToInsert.add(title);
        }
      }
      insertGroupTables(groupTitlesToInsert, serverItems, startIndex, finishIndex);
    }

    // Geo Groups tables
    if (geoGroupNames.size() > 0) {
      // Geo groups are handled the same way as groups: existing names are rewritten and missing
      // ones are inserted. Cards store the geo group name itself, so nothing is copied back onto
      // them.
      Map<String, Integer> titleAndIdGeoGroups = getIdsGeoGroupsTable(geoGroupNames);
      updateGeoGroupTables(titleAndIdGeoGroups, serverItems, startIndex, finishIndex);
      Set<String> geoGroupNamesToInsert = new HashSet<String>();
      for (String name : geoGroupNames) {
        if (!titleAndIdGeoGroups.containsKey(name)) {
          geoGroupNamesToInsert.add(name);
        }
      }
      insertGeoGroupTables(geoGroupNamesToInsert, startIndex, finishIndex);
    }

    // Operations are only queued here; all card changes run in the single execute call below,
    // after the delete operations queued earlier.
    if (listInsertCards.size() > 0) {
      insertCards(listInsertCards, batchOperation);
    }

    if (listUpdateCards.size() > 0) {
      updateCards(listUpdateCards, batchOperation);
    }
    // Save changes in database
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    // Inserts and updates use URIs carrying the without-notify flags, so observers learn of the
    // whole window through this one notification.
    _context.getContentResolver().notifyChange(ContactsTable.getContentUri(_context), null);

  }


  /**
   * Stores one downloaded photo for the card with the matching card_id. Nothing is saved when no
   * local row exists yet (id -1). Otherwise the image is rotated if needed, a preview icon is
   * derived from it, the row is marked ACTUAL and given that icon, and a new photos row is
   * inserted, all in one batch.
   */
  public void saveDownloadedImage(CardImage cardImage) throws BcrDatabaseException {
    BatchOperation batchOperation = new BatchOperation();

    int id = getContactsId(cardImage.getCardId());

    if (id == -1) {
      Logger.d("SyncDatabaseManager", "SAVE IMAGE ERROR: not body in db = " + id + " " + cardImage.getCardId());
      return;
    } else {
      Logger.d("SyncDatabaseManager", "SAVE IMAGE OK = " + id + " " + cardImage.getCardId());
    }

    byte[] cardImageData = cardImage.getCardImageData();
    try {
      // The bytes are also written to a fixed temp file, which is overwritten on each call,
      // because the rotation helper takes a file path alongside the decoded bitmap.
      File file = new File(PathUtils.getTempPhotosPath() + "saved.jpg");
      FileUtils.copyToFile(cardImageData, file);
      Bitmap bitmap = BitmapFactory.decodeByteArray(cardImageData, 0, cardImageData.length);
      Bitmap rotatedImage = ImageUtils.getRotatedBitmap(file.getAbsolutePath(), bitmap);
      cardImageData = ImageUtils.getData(rotatedImage);
    } catch (IOException e) {
      Logger.e("SyncDatabaseManager","rotatedImage failed", e);
    }

    // The preview icon is built from the rotated bytes when rotation succeeded, so the icon and
    // the stored photo share the same orientation.
    byte[] iconData =
        VCardHelper.getPreviewData(cardImageData, ImageUtils.PreviewCreator.CARDHOLDER_PREVIEW);
    batchOperation.add(ContentProviderOperation.newUpdate(ContactsTable.getContentUri(_context))
        .withSelection("_id" + "=?", new String[]{String.valueOf(id)})
        .withValue("status", BcrCardItem.CardStatus.ACTUAL.name())
        .withValue("icon", iconData)
        .withYieldAllowed(true)
        .build());

    batchOperation.add(ContentProviderOperation.newInsert(PhotosTable.getContentUri(_context))
        .withValue("contact_id", id)
        .withValue("value", cardImageData)
        .withYieldAllowed(true)
        .build());
    // SyncData drops this card id before the batch runs.
    SyncData.getInstance().deleteCardsId(cardImage.getCardId());
    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
  }

  /**
   * Rewrites existing card rows from server data. Each row is updated by card_id, every one of its
   * data rows is deleted, and the data rows are then reinserted with the known raw_contact_id. The
   * status and save_type columns are not written, so a row keeps its current values for both.
   */
  private void updateCards(List<BcrCardItem> cards, BatchOperation batchOperation) throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context).buildUpon()
        .appendQueryParameter("UPDATE_WITHOUT_NOTIFY_PARAMETER", "").build();
    Map<String, Integer> cardsId = getCardsId(cards, 0, cards.size());
    // Cards without a creation date are stamped with the current time in the database format.
    String data = DateUtils.convertToDatabaseString(new Date());
    for (BcrCardItem card : cards) {
      if (card.creationDate == null) {
        card.creationDate = data;
      } else if (card.creationDate != null) {
        // Reverses the 'T' separator used in the sync format back to the space used in stored time
        // values.
        card.creationDate = card.creationDate.replace("T", " ");
      }
      String where = "card_id" + "=?";
      String[] selectionArgs = new String[]{card.сardId};
      // Display name joined from first, middle and last name with single spaces; the same value
      // goes into the contacts row and the structured-name data row.
      String displayName = StringUtils.joinStrings(" ", card.firstName, card.middleName, card.lastName);
      byte[] salesForceData = card.salesForceData != null ? Base64.decode(card.salesForceData, Base64.NO_WRAP) : null;
      batchOperation.add(ContentProviderOperation.newUpdate(uri).withSelection(where, selectionArgs)
          .withValue("display_name", displayName)
          .withValue("first_name", card.firstName)
          .withValue("last_name", card.lastName)
          .withValue("organization_company", card.organization)
          .withValue("organization_title", card.jobTitle)
          .withValue("card_id", card.сardId)
          .withValue("geo_group", card.geoGroup)
          .withValue("time", card.creationDate)
          .withValue("is_delete", card.isDelete)
          .withValue("department", card.department)
          .withValue("is_exported_to_sales_force", card.isExportedToSalesForce)
          .withValue("geo_latitude_number", card.geoLatitudeNumber)
          .withValue("geo_longitude_number", card.geoLongitudeNumber)
          .withValue("place_name", card.placeName)
          .withValue("first_name_phonetic", card.firstNamePhonetic)
          .withValue("middle_name_phonetic", card.middleNamePhonetic)
          .withValue("last_name_phonetic", card.lastNamePhonetic)
          .withValue("birthday", card.birthday)
          .withValue("sales_force_data", salesForceData)
          .withValue("group_id", card.groupId)
          .withYieldAllowed(true)
          .build());
      // The row id is needed because data rows refer to the card by its _id, while the update
      // above selects the card by card_id.
      int rowId = cardsId.get(card.сardId);
      // The delete is queued before the inserts so that it removes only the old data rows and not
      // the ones being added.
      deleteContactRaw(batchOperation, rowId);
      insertContactRaw(card, -1, rowId, batchOperation, displayName);
    }
  }

  /**
   * Inserts new card rows that start as ACTUAL with save_type 0, so the change counters and
   * getChangedContacts do not select them for upload. Each card's data rows are queued right after
   * its contacts insert and take their raw_contact_id from that insert's result.
   */
  private void insertCards(List<BcrCardItem> cards, BatchOperation batchOperation) throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context).buildUpon()
        .appendQueryParameter("INSERT_WITHOUT_NOTIFY_PARAMETER", "").build();
    String date = DateUtils.convertToDatabaseString(new Date());
    for (BcrCardItem card : cards) {
      if (card.creationDate == null) {
        card.creationDate = date;
      } else if (card.creationDate != null) {
        card.creationDate = card.creationDate.replace("T", " ");
      }
      String displayName = StringUtils.joinStrings(" ", card.firstName, card.middleName, card.lastName);
      byte[] salesForceData = card.salesForceData != null ? Base64.decode(card.salesForceData, Base64.NO_WRAP) : null;
      batchOperation.add(ContentProviderOperation.newInsert(uri)
          .withValue("display_name", displayName)
          .withValue("first_name", card.firstName)
          .withValue("last_name", card.lastName)
          .withValue("organization_company", card.organization)
          .withValue("organization_title", card.jobTitle)
          .withValue("card_id", card.сardId)
          .withValue("geo_group", card.geoGroup)
          .withValue("time", card.creationDate)
          .withValue("is_delete", card.isDelete)
          .withValue("department", card.department)
          .withValue("is_exported_to_sales_force", card.isExportedToSalesForce)
          .withValue("geo_latitude_number", card.geoLatitudeNumber)
          .withValue("geo_longitude_number", card.geoLongitudeNumber)
          .withValue("place_name", card.placeName)
          .withValue("first_name_phonetic", card.firstNamePhonetic)
          .withValue("middle_name_phonetic", card.middleNamePhonetic)
          .withValue("last_name_phonetic", card.lastNamePhonetic)
          .withValue("birthday", card.birthday)
          .withValue("save_type", 0)
          .withValue("sales_force_data", salesForceData)
          .withValue("status", BcrCardItem.CardStatus.ACTUAL.name())
          .withValue("group_id", card.groupId)
          .withYieldAllowed(true)
          .build());
      // Index of the contacts insert just queued. If the batch held 5 operations before it, size
      // is now 6 and backIndex is 5; the data inserts read the new row id from result 5.
      int backIndex = batchOperation.size() - 1;
      insertContactRaw(card, backIndex, -1, batchOperation, displayName);
    }
  }

  /**
   * Removes every data row belonging to one raw contact, so that the later inserts fully replace
   * the card's details.
   */
  private void deleteContactRaw(BatchOperation batchOperation, int rawContactId) {
    Uri uri = DataTable.getContentUri(_context);
    batchOperation.add(ContentProviderOperation.newDelete(uri).withSelection("raw_contact_id" + "=?",
        new String[]{String.valueOf(rawContactId)}).withYieldAllowed(true).build());
  }

  /**
   * Queues the data rows for one card. A structured-name row is always added; organization, note
   * and nickname rows are added only when they have content. One row is then added per phone,
   * mail, URL, address, date and instant message entry. The raw_contact_id is set through
   * createInsertBuilderRawContact.
   */
  private void insertContactRaw(BcrCardItem card, int backIndex, int rawContactId, BatchOperation batchOperation,
                                String displayName) {
    Uri uri = DataTable.getContentUri(_context);
    // name data
    batchOperation.add(createInsertBuilderRawContact(uri, backIndex, rawContactId)
        .withValue(CommonDataKinds.StructuredName.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(CommonDataKinds.StructuredName.IS_PRIMARY, true)
        .withValue(CommonDataKinds.StructuredName.SUFFIX, card.suffix)
        .withValue(CommonDataKinds.StructuredName.PREFIX, card.prefix)
        .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
        .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, card.firstName)
        .withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, card.middleName)
        .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, card.lastName)
        .withYieldAllowed(true)
        .build());

    // company data
    if (!TextUtils.isEmpty(card.organization) || !TextUtils.isEmpty(card.jobTitle)) {
      // Department is written only inside this row, so a card that has a department but neither a
      // company nor a title stores no department.
      batchOperation.add(createInsertBuilderRawContact(uri, backIndex, rawContactId)
          .withValue(CommonDataKinds.Organization.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Organization.IS_PRIMARY, true)
          .withValue(CommonDataKinds.Organization.COMPANY, card.organization)
          .withValue(CommonDataKinds.Organization.TITLE, card.jobTitle)
          .withValue(CommonDataKinds.Organization.DEPARTMENT, card.department)
          .withYieldAllowed(true)
          .build());
    }

    if (!TextUtils.isEmpty(card.note)) {
      batchOperation.add(createInsertBuilderRawContact(uri, backIndex, rawContactId)
          .withValue(CommonDataKinds.Note.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Note.IS_PRIMARY, true)
          .withValue(CommonDataKinds.Note.NOTE, card.note)
          .withYieldAllowed(true)
          .build());
    }

    if (!TextUtils.isEmpty(card.nickname)) {
      batchOperation.add(createInsertBuilderRawContact(uri, backIndex, rawContactId)
          .withValue(CommonDataKinds.Nickname.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
          .withValue(CommonDataKinds.Nickname.IS_PRIMARY, true)
          .withValue(CommonDataKinds.Nickname.NAME, card.nickname)
          .withYieldAllowed(true)
          .build());
    }

    if (card.phones != null) {
      // Only the first entry of each list is marked primary. With three phones the flags are true,
      // false, false.
      boolean isPrimary = true;
      for (BcrCardItem.NameValuePair pair : card.phones) {
        batchOperation.add(
            createInsertBuilderRawContact(uri, backIndex, rawContactId)
                .withValue(CommonDataKinds.Phone.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Phone.IS_PRIMARY, isPrimary)
                .withValue(CommonDataKinds.Phone.TYPE, SyncDataConverter.getPhoneType(_context, pair.name))
                .withValue(CommonDataKinds.Phone.LABEL, pair.name)
                .withValue(CommonDataKinds.Phone.NUMBER, pair.value)
                .withYieldAllowed(true)
                .build());
        isPrimary = false;
      }
    }
    if (card.mails != null) {
      boolean isPrimary = true;
      for (BcrCardItem.NameValuePair pair : card.mails) {
        batchOperation.add(
            createInsertBuilderRawContact(uri, backIndex, rawContactId)
                .withValue(CommonDataKinds.Email.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Email.IS_PRIMARY, isPrimary)
                .withValue(CommonDataKinds.Email.TYPE, SyncDataConverter.getEmailType(_context, pair.name))
                .withValue(CommonDataKinds.Email.LABEL, pair.name)
                .withValue(CommonDataKinds.Email.ADDRESS, pair.value)
                .withYieldAllowed(true)
                .build());
        isPrimary = false;
      }
    }
    if (card.urls != null) {
      boolean isPrimary = true;
      for (BcrCardItem.NameValuePair pair : card.urls) {
        batchOperation.add(
            createInsertBuilderRawContact(uri, backIndex, rawContactId)
                .withValue(CommonDataKinds.Website.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Website.IS_PRIMARY, isPrimary)
                .withValue(CommonDataKinds.Website.TYPE, SyncDataConverter.getWebsiteType(_context, pair.name))
                .withValue(CommonDataKinds.Website.LABEL, pair.name)
                .withValue(CommonDataKinds.Website.URL, pair.value)
                .withYieldAllowed(true)
                .build());
        isPrimary = false;
      }

    }
    if (card.addresses != null) {
      boolean isPrimary = true;
      for (BcrCardItem.ContactAddress pair : card.addresses) {
        // The country code goes into the generic data11 column, which has no named
        // StructuredPostal constant; the logging below only reports non-empty codes.
        batchOperation.add(
            createInsertBuilderRawContact(uri, backIndex, rawContactId)
                .withValue(CommonDataKinds.StructuredPostal.MIMETYPE,
                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredPostal.IS_PRIMARY, isPrimary)
                .withValue(CommonDataKinds.StructuredPostal.POSTCODE, pair.zipCode)
                .withValue(CommonDataKinds.StructuredPostal.COUNTRY, pair.country)
                .withValue(CommonDataKinds.StructuredPostal.REGION, pair.state)
                .withValue(CommonDataKinds.StructuredPostal.CITY, pair.city)
                .withValue(CommonDataKinds.StructuredPostal.STREET, pair.street)
                .withValue("data11", pair.countryCode)
                .withYieldAllowed(true)
                .build());
        isPrimary = false;
        if (!TextUtils.isEmpty(pair.countryCode)) {
          Logger.d("COUNTRY_CODE", "save " + pair.countryCode);
        }
      }
    }
    if (card.dates != null) {
      boolean isPrimary = true;
      for (BcrCardItem.ContactDate pair : card.dates) {
        // The event type is derived from the date's label, and the date value is written unchanged
        // as the start date.
        batchOperation.add(createInsertBuilderRawContact(uri, backIndex, rawContactId)
            .withValue(CommonDataKinds.Event.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(CommonDataKinds.Event.IS_PRIMARY, isPrimary)
            .withValue(CommonDataKinds.Event.LABEL, pair.name)
            .withValue(CommonDataKinds.Event.TYPE, SyncDataConverter.getEventType(_context, pair.name))
            .withValue(CommonDataKinds.Event.START_DATE, pair.value)
            .withYieldAllowed(true)
            .build());
        isPrimary = false;
      }

    }
    if (card.instantMessages != null) {
      boolean isPrimary = true;
      for (BcrCardItem.ContactInstantMessage pair : card.instantMessages) {
        // The protocol is derived from the service field, while name is stored as the label and
        // value as the handle.
        batchOperation.add(
            createInsertBuilderRawContact(uri, backIndex, rawContactId)
                .withValue(CommonDataKinds.Im.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.Im.IS_PRIMARY, isPrimary)
                .withValue(CommonDataKinds.Im.LABEL, pair.name)
                .withValue(CommonDataKinds.Im.PROTOCOL, SyncDataConverter.getImType(_context, pair.service))
                .withValue(CommonDataKinds.Im.DATA, pair.value)
                .withYieldAllowed(true)
                .build());
        isPrimary = false;
      }

    }
  }

  /**
   * A backIndex of -1 means the raw contact already exists, so rawContactId is written directly.
   * Any other value makes raw_contact_id a back reference to that batch result.
   * Phone.RAW_CONTACT_ID is the shared data column name, so it works for every data kind here.
   */
  private ContentProviderOperation.Builder createInsertBuilderRawContact(Uri uri, int backIndex, int rawContactId) {
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
    if (backIndex != -1) {
      builder.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, backIndex);
    } else {
      builder.withValue(CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
    }
    return builder;
  }

  /**
   * Writes is_edited as "1" or "0" on the contacts row with this _id and logs how many rows
   * changed.
   */
  public void setEditedContact(String contactId, boolean isEdited) throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    ContentValues values = new ContentValues();
    values.put("is_edited", isEdited ? "1" : "0");
    String[] whereArgs = new String[]{contactId};
    int result = _safeContentResolver.update(uri, values, "_id" + "=?", whereArgs);
    Logger.d("SyncDatabaseManager", "EDITED CONTACT " + result + " " + isEdited);
  }

  /**
   * Completes the deferred deletion from deleteCards. The row is removed only when it is flagged
   * is_delete=1 and no longer being edited (is_edited=0); otherwise 0 rows are affected.
   */
  public void deleteContact(String contactId) throws BcrDatabaseException {
    Uri uri = ContactsTable.getContentUri(_context);
    int result = _safeContentResolver.delete(uri, "_id" + "=? AND " + "is_delete"
        + "=? AND " + "is_edited" + "=?", new String[]{contactId, "1", "0"});
    Logger.d("SyncDatabaseManager", "DELETE CONTACT " + result);
  }

  /**
   * Applies the results of a body upload. Server-side deletions are queued first. Then, for the
   * uploaded card ids, is_edited 2 is reset to 0, CHANGED_ALL becomes ALTERED_IMAGE and
   * CHANGED_BODY becomes ACTUAL, all in one batch.
   */
  public void updateStateUploadedCards(BcrCardUpdateData[] cards, BcrCardItem[] serverCards) throws BcrDatabaseException {
    int dataLength = cards.length;
    // Holds the n uploaded card ids plus one final slot for the extra condition value, matching n
    // IN placeholders followed by one =?. With 3 cards the array has 4 entries.
    String[] whereEditedArgs = new String[dataLength + 1];
    for (int i = 0; i < dataLength; i++) {
      whereEditedArgs[i] = cards[i].getCardId();
    }
    BatchOperation batchOperation = new BatchOperation();
    deleteCards(serverCards, batchOperation);
    Uri uri = ContactsTable.getContentUri(_context);
    String where = DatabaseUtils.inForSelection("card_id", dataLength) + " AND "
        + "is_edited" + "=?";
    // Only rows whose is_edited is 2 are reset to 0; rows with any other value keep it.
    whereEditedArgs[dataLength] = "2";
    batchOperation.add(ContentProviderOperation.newUpdate(uri).withSelection(where, whereEditedArgs)
        .withValue("is_edited", "0")
        .withYieldAllowed(true)
        .build());
    where = DatabaseUtils.inForSelection("card_id", dataLength) + " AND "
        + "status" + "=?";
    // After a body upload, a CHANGED_ALL card still has its image pending, so it moves to
    // ALTERED_IMAGE, which getImageCards selects.
    whereEditedArgs[dataLength] = BcrCardItem.CardStatus.CHANGED_ALL.name();
    batchOperation.add(ContentProviderOperation.newUpdate(uri).withSelection(where, whereEditedArgs)
        .withValue("status", BcrCardItem.CardStatus.ALTERED_IMAGE.name())
        .withYieldAllowed(true)
        .build());

    // A card that only needed its body sent is fully uploaded and becomes ACTUAL.
    whereEditedArgs[dataLength] = BcrCardItem.CardStatus.CHANGED_BODY.name();
    batchOperation.add(ContentProviderOperation.newUpdate(uri).withSelection(where, whereEditedArgs)
        .withValue("status", BcrCardItem.CardStatus.ACTUAL.name())
        .withYieldAllowed(true)
        .build());

    batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
  }


  /**
   * Marks the listed cards ACTUAL once their images are uploaded, but only rows still in
   * ALTERED_IMAGE. The placeholder count whereEditedArgs.length - 1 equals the number of cards,
   * leaving the last slot for the status value.
   */
  public void updateStateUploadedImageCards(BcrCardUpdateData[] cards) throws BcrDatabaseException {
    int dataLength = cards.length;
    String[] whereEditedArgs = new String[dataLength + 1];
    for (int i = 0; i < dataLength; i++) {
      whereEditedArgs[i] = cards[i].getCardId();
    }
    BatchOperation batchOperation = new BatchOperation();
    Uri uri = ContactsTable.getContentUri(_context);
    String where =
        DatabaseUtils.inForSelection("card_id", whereEditedArgs.length - 1) + " AND "
            + "status" + "=?";
    whereEditedArgs[dataLength] = BcrCardItem.CardStatus.ALTERED_IMAGE.name();
    batchOperation.add(ContentProviderOperation.newUpdate(uri).withSelection(where, whereEditedArgs)
        .withValue("status", BcrCardItem.CardStatus.ACTUAL.name())
        .withYieldAllowed(true)
        .build());
    ContentProviderResult[] result =
        batchOperation.execute(_safeContentResolver, BcrContentProvider.getAuthority(_context));
    // The batch holds exactly one operation, so result[0] is the only result to log.
    Logger.d("SyncDatabaseManager", "updateStateUploadedImageCards: " + result[0].toString());
  }
}
