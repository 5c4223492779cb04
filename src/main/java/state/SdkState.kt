package state

/** Where PelririxStats.initialise() stands. */
enum class SdkState { NOT_INITIALISED, WAITING_FOR_CDO_ID, INITIALISED }
