/*
 * Holds one parsed mirror template: its picture blocks, background and mirror type.
 */
package com.km.cutpaste.template;

import java.util.ArrayList;

public class CrazyMirror {
    public ArrayList<Picblock> blocks;
    public String background;
    public String mirrorType;
}
