package com.quabeto.talklife.model;

import java.io.Serializable;

/**
 * The question of the older survey that the server may attach to a new post; the survey screen
 * reads it.
 */
public class LegacySurveyQuestion implements Serializable {
}
