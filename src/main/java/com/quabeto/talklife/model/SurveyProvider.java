package com.quabeto.talklife.model;

/**
 * The research partners whose surveys the app shows; screens pass one by its ordinal.
 */
public enum SurveyProvider {
    MIT, Cornell
}
