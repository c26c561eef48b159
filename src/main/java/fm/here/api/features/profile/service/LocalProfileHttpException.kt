package fm.here.api.features.profile.service

// A failed profile request, carrying its HTTP status code.
class LocalProfileHttpException(val statusCode: Int) : Exception("Profile request failed (HTTP $statusCode)")
