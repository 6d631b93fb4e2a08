// Stand-in for the host platform: localized text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
}
