package com.synelia.taxiexchange.database;

import lombok.Builder;
import lombok.Data;

/**
 * A row of the local inbox (table messages). The id is null until the row is inserted.
 */
@Data
@Builder
public class Message {
    private Long id;
    private String title;
    private String message;
    private String mill;
    private String type;
    private String action;
    private String url;
    private String orderId;
    private String status;
}
