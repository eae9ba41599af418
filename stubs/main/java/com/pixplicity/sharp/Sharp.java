package com.pixplicity.sharp;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/**
 * Stand-in for the Sharp SVG library (com.pixplicity.sharp), which no registry here serves: the
 * members the app calls, drawing the SVG with AndroidSVG.
 */
public class Sharp {

    private final SVG svg;

    private Sharp(SVG svg) {
        this.svg = svg;
    }

    public static Sharp loadInputStream(InputStream in) {
        try {
            return new Sharp(SVG.getFromInputStream(in));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SharpPicture getSharpPicture() {
        return new SharpPicture(svg.renderToPicture());
    }
}
