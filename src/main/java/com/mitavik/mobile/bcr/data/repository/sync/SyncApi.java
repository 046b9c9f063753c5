/*
 * Declares the card sync endpoints: three downloads (card changeset, card image changeset list and
 * a single image), two uploads and one delete of user cards. Each call takes a Content-Type header
 * value and a request body. Callers that want the default content type go through the
 * DefaultArgumentCalls helpers, which substitute "application/json" when bit 0 of the mask is set
 * and then forward to the interface method of the same name. Downloads and uploads return a
 * SingleCall of HttpResult, while the delete returns a CompletableCall with no declared response
 * type.
 */
package com.mitavik.mobile.bcr.data.repository.sync;

import unnamed.BodyParam;
import unnamed.CardChangeset;
import unnamed.CardChangesetUploadRequest;
import unnamed.CardImageChangesetList;
import unnamed.CardImageChangesetUploadRequest;
import unnamed.CompletableCall;
import unnamed.HeaderParam;
import unnamed.HttpResult;
import unnamed.HttpRoute;
import unnamed.ImageData;
import unnamed.ImageRequest;
import unnamed.PostRoute;
import unnamed.SingleCall;
import unnamed.SyncRequest;
import unnamed.UploadResult;

public interface SyncApi {
    /**
     * Companion refers to the single shared SingletonHolder instance, which has no other members.
     */
    public static final SingletonHolder Companion = SingletonHolder.INSTANCE;

    /* Fall back to the JSON content type when bit 0 of the mask is set. */
    public static final class DefaultArgumentCalls {
        /**
         * Each helper takes the interface instance, the content type, the request, a bit mask and
         * a trailing object, then forwards to the matching interface method; only bit 0 of the
         * mask is read.
         */
        public static CompletableCall deleteUserCardsWithDefaults$default(SyncApi syncApi, String contentType, SyncRequest request, int mask, Object obj) {
            // A non-null trailing object is refused with UnsupportedOperationException before any
            // call is made, the same in all six helpers.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteUserCards");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.deleteUserCards(contentType, request);
        }

        public static SingleCall downloadCardImageChangesetListWithDefaults$default(SyncApi syncApi, String contentType, SyncRequest request, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downloadCardImageChangesetList");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.downloadCardImageChangesetList(contentType, request);
        }

        public static SingleCall downloadCardChangesetWithDefaults$default(SyncApi syncApi, String contentType, SyncRequest request, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downloadCardChangeset");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.downloadCardChangeset(contentType, request);
        }

        public static SingleCall uploadCardChangesetWithDefaults$default(SyncApi syncApi, String contentType, CardChangesetUploadRequest request, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadCardChangeset");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.uploadCardChangeset(contentType, request);
        }

        public static SingleCall uploadImageCardChangesetWithDefaults$default(SyncApi syncApi, String contentType, CardImageChangesetUploadRequest request, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: uploadImageCardChangeset");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.uploadImageCardChangeset(contentType, request);
        }

        public static SingleCall downloadImageWithDefaults$default(SyncApi syncApi, String contentType, ImageRequest request, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downloadImage");
            } else if ((mask & 1) != 0) {
                contentType = "application/json";
            }
            return syncApi.downloadImage(contentType, request);
        }
    }

    public static final class SingletonHolder {
        public static final SingletonHolder INSTANCE = new SingletonHolder();
    }

    /**
     * This call, downloadCardImageChangesetList and deleteUserCards all take the same SyncRequest
     * body type.
     */
    @PostRoute("/api/Bcr/DownloadCardChangeset")
    SingleCall<HttpResult<CardChangeset>> downloadCardChangeset(@HeaderParam("Content-Type") String contentType, @BodyParam SyncRequest requestBody);

    @PostRoute("/api/Bcr/DownloadImage")
    SingleCall<HttpResult<ImageData>> downloadImage(@HeaderParam("Content-Type") String contentType, @BodyParam ImageRequest requestBody);

    @PostRoute("/api/Bcr/DownloadCardImageChangesetList")
    SingleCall<HttpResult<CardImageChangesetList>> downloadCardImageChangesetList(@HeaderParam("Content-Type") String contentType, @BodyParam SyncRequest requestBody);

    @PostRoute("/api/Bcr/UploadCardChangeset")
    SingleCall<HttpResult<UploadResult>> uploadCardChangeset(@HeaderParam("Content-Type") String contentType, @BodyParam CardChangesetUploadRequest requestBody);

    @PostRoute("/api/Bcr/UploadCardImageChangeset")
    SingleCall<HttpResult<UploadResult>> uploadImageCardChangeset(@HeaderParam("Content-Type") String contentType, @BodyParam CardImageChangesetUploadRequest requestBody);

    /**
     * Declared with HttpRoute rather than PostRoute so that a DELETE can carry a request body
     * (hasBody = true); it returns a CompletableCall instead of a SingleCall of HttpResult, so no
     * response body type is declared.
     */
    @HttpRoute(hasBody = true, method = "DELETE", path = "/api/Bcr/DeleteUserCards")
    CompletableCall deleteUserCards(@HeaderParam("Content-Type") String contentType, @BodyParam SyncRequest request);
}
