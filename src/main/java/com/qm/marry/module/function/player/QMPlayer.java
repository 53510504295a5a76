/*
 * Declares an empty package-private class with no members.
 */
package com.qm.marry.module.function.player;

class QMPlayer {
}
