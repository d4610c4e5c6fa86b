package com.rendanix.ai.byok

enum class ErrorKind {
  AUTH,
  RATE_LIMIT,
  QUOTA,
  NOT_FOUND,
  UNSUPPORTED,
  BAD_REQUEST,
  CONTEXT,
  TIMEOUT,
  SERVER,
  NETWORK,
  UNKNOWN;

  /** Transient by nature, so worth retrying. */
  val transient: Boolean
    get() = this == RATE_LIMIT || this == TIMEOUT || this == SERVER || this == NETWORK

  /** Usually specific to one model, so the next model may still work. */
  val probeSkippable: Boolean
    get() = this == NOT_FOUND || this == UNSUPPORTED || this == BAD_REQUEST

  /** Probably indicts the whole key rather than one model. */
  val providerWide: Boolean
    get() = this == AUTH || this == QUOTA

  /**
   * The when is exhaustive, so a new kind fails to compile until mapped.
   */
  fun toStatus(): ConnectionStatus =
    when (this) {
      AUTH -> ConnectionStatus.AUTH_FAILED
      RATE_LIMIT, QUOTA -> ConnectionStatus.RATE_LIMITED
      NOT_FOUND, UNSUPPORTED, BAD_REQUEST, CONTEXT -> ConnectionStatus.NO_MODELS
      TIMEOUT, SERVER, NETWORK, UNKNOWN -> ConnectionStatus.NETWORK_ERROR
    }
}
