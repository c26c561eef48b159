package fm.here.analytics

/* synthetic */ class AnalyticsImplExternalSyntheticBackport2 {
}
