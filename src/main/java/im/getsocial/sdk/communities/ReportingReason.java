/*
 * Report reasons; Getson writes each as its name when no custom serializer is registered.
 */
package im.getsocial.sdk.communities;

public enum ReportingReason {
    SPAM, INAPPROPRIATE_CONTENT
}
