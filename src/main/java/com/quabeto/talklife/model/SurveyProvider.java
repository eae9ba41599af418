/*
 * Names the survey provider. Screens pass a provider by its ordinal.
 */
package com.quabeto.talklife.model;

/**
 * Who runs the after-posting self-harm survey; screens pass it by ordinal.
 */
public enum SurveyProvider {
    /**
     * Screens pass these by ordinal, so adding or reordering constants changes what a stored or
     * passed number means.
     */
    MIT,
    Cornell
}
