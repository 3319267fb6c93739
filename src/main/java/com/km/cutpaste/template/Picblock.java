/*
 * One picture block of a template, with type and position kept as parsed strings.
 */
package com.km.cutpaste.template;

public class Picblock {
    public String type;
    public String position;
}
