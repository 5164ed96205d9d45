/*
 * Stand-in for the commercial Synthetica "BlackEye" look and feel, which no package registry
 * serves. It is the JDK's Metal look and feel under the name the program installs; it does not
 * reproduce the original's appearance.
 */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaBlackEyeLookAndFeel extends MetalLookAndFeel {
}
