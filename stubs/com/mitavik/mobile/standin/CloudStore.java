// Stand-in for the cloud sync server and file server, for runs and tests on this machine: the in-memory accounts, cards and images.
package com.mitavik.mobile.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Accounts with their cards, geo groups, images and password pins, all in memory. Every method is
 * synchronized on the store, so the server's request threads see one consistent state.
 *
 * Timestamps come from one server-wide clock. Each change takes the next value, which is
 * max(previous + 1, current time in ms): strictly increasing, never 0, and larger than any value an
 * earlier run of the stand-in handed out, so a device that kept its timestamp from an earlier run
 * still receives everything.
 */
final class CloudStore {

    /** One stored card: the JSON object as the client sent it (less "groupId"), and its time. */
    static final class Card {
        final JsonObject json;
        final long ts;
        final boolean deleted;

        Card(JsonObject json, long ts, boolean deleted) {
            this.json = json;
            this.ts = ts;
            this.deleted = deleted;
        }
    }

    static final class Image {
        final byte[] data;
        final long ts;

        Image(byte[] data, long ts) {
            this.data = data;
            this.ts = ts;
        }
    }

    static final class GeoGroup {
        final JsonObject json;
        final long ts;

        GeoGroup(JsonObject json, long ts) {
            this.json = json;
            this.ts = ts;
        }
    }

    static final class Account {
        final String email;
        String password;
        /** The pin handed out by the last GetPasswordPin, or null when none is outstanding. */
        String pin;
        /** Time of the account's latest change, 0 while it has none. */
        long lastChange;
        final Map<String, Card> cards = new LinkedHashMap<String, Card>();
        final Map<String, Image> images = new LinkedHashMap<String, Image>();
        final Map<String, GeoGroup> geoGroups = new LinkedHashMap<String, GeoGroup>();
        /**
         * Card ids removed by DeleteUserCards, with the time of that call. A device that synced
         * before it (LastTimestamp >= 0 and older) gets them back as deleted cards, so it drops
         * its copies; a device asking for everything (-1) gets only what is stored now.
         */
        final Map<String, Long> wiped = new LinkedHashMap<String, Long>();

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();
    private long clock;

    static String key(String email) {
        return email == null ? null : email.toLowerCase(Locale.ROOT);
    }

    private long tick(Account account) {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        account.lastChange = clock;
        return clock;
    }

    // ---- accounts ----

    /** False when an account with this e-mail (in any letter case) already exists. */
    synchronized boolean createAccount(String email, String password) {
        if (accounts.containsKey(key(email))) {
            return false;
        }
        accounts.put(key(email), new Account(email, password));
        return true;
    }

    synchronized Account find(String email) {
        return email == null ? null : accounts.get(key(email));
    }

    /** The account when e-mail and password match, otherwise null. */
    synchronized Account logOn(String email, String password) {
        Account account = find(email);
        return account != null && account.password.equals(password) ? account : null;
    }

    /** A new six-digit pin for a known e-mail (replacing any earlier one), or null. */
    synchronized String newPin(String email) {
        Account account = find(email);
        if (account == null) {
            return null;
        }
        account.pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        return account.pin;
    }

    synchronized String pinFor(String email) {
        Account account = find(email);
        return account == null ? null : account.pin;
    }

    enum PinCheck { OK, NO_ACCOUNT, NO_PIN, WRONG_PIN }

    /** Sets the new password when the pin is the outstanding one; the pin is then used up. */
    synchronized PinCheck changePassword(String email, String pin, String newPassword) {
        Account account = find(email);
        if (account == null) {
            return PinCheck.NO_ACCOUNT;
        }
        if (account.pin == null) {
            return PinCheck.NO_PIN;
        }
        if (!account.pin.equals(pin)) {
            return PinCheck.WRONG_PIN;
        }
        account.password = newPassword;
        account.pin = null;
        return PinCheck.OK;
    }

    // ---- cards ----

    /**
     * Stores each card by its CardId, overwriting an earlier version. A card with IsDelete true
     * is kept as deleted, and its image goes. Cards without a CardId are skipped. Returns the ids
     * stored, in order.
     */
    synchronized List<String> putCards(Account account, JsonArray cards, JsonArray geoGroups) {
        List<String> stored = new ArrayList<String>();
        if (cards != null) {
            for (JsonElement element : cards) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject card = element.getAsJsonObject().deepCopy();
                String cardId = string(card, "CardId");
                if (cardId == null || cardId.isEmpty()) {
                    continue;
                }
                // The device's local group row id means nothing on another device.
                card.remove("groupId");
                boolean deleted = bool(card, "IsDelete");
                account.cards.remove(cardId);
                account.cards.put(cardId, new Card(card, tick(account), deleted));
                account.wiped.remove(cardId);
                if (deleted) {
                    account.images.remove(cardId);
                }
                stored.add(cardId);
            }
        }
        if (geoGroups != null) {
            for (JsonElement element : geoGroups) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject group = element.getAsJsonObject().deepCopy();
                String name = geoGroupName(group);
                if (name != null) {
                    account.geoGroups.remove(name);
                    account.geoGroups.put(name, new GeoGroup(group, tick(account)));
                }
            }
        }
        return stored;
    }

    /** The cards changed after since (-1: every stored card), oldest change first. */
    synchronized JsonArray cardsChangedAfter(Account account, long since) {
        List<Card> changed = new ArrayList<Card>();
        for (Card card : account.cards.values()) {
            if (since < 0 || card.ts > since) {
                changed.add(card);
            }
        }
        Collections.sort(changed, (a, b) -> Long.compare(a.ts, b.ts));
        JsonArray result = new JsonArray();
        if (since >= 0) {
            for (Map.Entry<String, Long> wipe : account.wiped.entrySet()) {
                if (wipe.getValue() > since) {
                    JsonObject gone = new JsonObject();
                    gone.addProperty("CardId", wipe.getKey());
                    gone.addProperty("IsDelete", true);
                    gone.addProperty("IsExportedToSalesForce", false);
                    result.add(gone);
                }
            }
        }
        for (Card card : changed) {
            result.add(card.json.deepCopy());
        }
        return result;
    }

    /** Geo groups changed after since, plus those the given (live) cards name. */
    synchronized JsonArray geoGroupsFor(Account account, long since, JsonArray cards) {
        Set<String> names = new LinkedHashSet<String>();
        for (JsonElement element : cards) {
            JsonObject card = element.getAsJsonObject();
            String name = string(card, "GeoGroup");
            if (name != null && !bool(card, "IsDelete")) {
                names.add(name);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, GeoGroup> entry : account.geoGroups.entrySet()) {
            if (since < 0 || entry.getValue().ts > since || names.contains(entry.getKey())) {
                result.add(entry.getValue().json.deepCopy());
            }
        }
        return result;
    }

    /** Empties the account's cards and images (geo groups stay). */
    synchronized void deleteAllCards(Account account) {
        if (account.cards.isEmpty() && account.images.isEmpty()) {
            return;
        }
        long ts = tick(account);
        for (Map.Entry<String, Card> entry : account.cards.entrySet()) {
            // A card already deleted keeps the time of its deletion, so devices that learnt of it
            // are not told again.
            account.wiped.put(entry.getKey(), entry.getValue().deleted ? entry.getValue().ts : ts);
        }
        account.cards.clear();
        account.images.clear();
    }

    // ---- images ----

    synchronized void putImage(Account account, String cardId, byte[] data) {
        account.images.remove(cardId);
        account.images.put(cardId, new Image(data, tick(account)));
    }

    /** Ids of the cards whose image changed after since (-1: all), oldest change first. */
    synchronized List<String> imagesChangedAfter(Account account, long since) {
        List<Map.Entry<String, Image>> changed = new ArrayList<Map.Entry<String, Image>>();
        for (Map.Entry<String, Image> entry : account.images.entrySet()) {
            if (since < 0 || entry.getValue().ts > since) {
                changed.add(entry);
            }
        }
        Collections.sort(changed, (a, b) -> Long.compare(a.getValue().ts, b.getValue().ts));
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Image> entry : changed) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    synchronized byte[] image(Account account, String cardId) {
        Image image = account.images.get(cardId);
        return image == null ? null : image.data.clone();
    }

    synchronized long lastChange(Account account) {
        return account.lastChange;
    }

    // ---- views for tests ----

    synchronized List<String> cardIds(String email, boolean deleted) {
        List<String> ids = new ArrayList<String>();
        Account account = find(email);
        if (account != null) {
            for (Map.Entry<String, Card> entry : account.cards.entrySet()) {
                if (entry.getValue().deleted == deleted) {
                    ids.add(entry.getKey());
                }
            }
        }
        return ids;
    }

    synchronized JsonObject card(String email, String cardId) {
        Account account = find(email);
        Card card = account == null ? null : account.cards.get(cardId);
        return card == null ? null : card.json.deepCopy();
    }

    synchronized void clear() {
        accounts.clear();
    }

    // ---- JSON helpers ----

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? primitive.getAsBoolean() : "true".equalsIgnoreCase(primitive.getAsString());
    }

    /**
     * GeoGroupItem's wire names are not fixed by the client (default Gson uses the field name
     * "name"), so either spelling is taken as the key.
     */
    static String geoGroupName(JsonObject group) {
        String name = string(group, "name");
        if (name == null) {
            name = string(group, "Name");
        }
        return name == null || name.isEmpty() ? null : name;
    }
}
