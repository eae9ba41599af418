package app.main.core.api;

import app.shared.core.api.ApiResponse;

/**
 * The server's answer to a submitted purchase: Code 0 once the store has been paid.
 */
public class CardPurchaseResponse extends ApiResponse {
}
