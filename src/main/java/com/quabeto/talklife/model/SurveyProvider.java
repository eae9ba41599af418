package com.quabeto.talklife.model;

/**
 * Who runs the self-harm survey a post may lead to; screens pass it on by ordinal.
 */
public enum SurveyProvider {
    MIT, Cornell
}
