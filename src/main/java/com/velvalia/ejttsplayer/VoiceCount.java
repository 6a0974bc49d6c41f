/*
 * Declares a package-private class in the player package with no members.
 */
package com.velvalia.ejttsplayer;

class VoiceCount {
}
