package com.baidu.location;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The query's transport encoding: URL-safe Base64 of its UTF-8 bytes, without padding.
 */
final class QueryEncoder {

    private QueryEncoder() {
    }

    /**
     * For example "a" gives "YQ", not "YQ=="; a null query throws.
     */
    static String encode(String query) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(query.getBytes(StandardCharsets.UTF_8));
    }
}
