package com.mellevia.appgelica.model.application;

/**
 * An app as the external market-data lookup describes it; the app reads none of its fields yet.
 */
public class MarketApplication {
}
