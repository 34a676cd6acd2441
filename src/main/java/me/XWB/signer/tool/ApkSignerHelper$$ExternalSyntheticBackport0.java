/*
 * An empty final class with no members or behaviour.
 */
package me.XWB.signer.tool;

public final class ApkSignerHelper$$ExternalSyntheticBackport0 {
}
