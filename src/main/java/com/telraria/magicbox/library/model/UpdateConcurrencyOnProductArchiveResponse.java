package com.telraria.magicbox.library.model;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Reply to the archive-book release-concurrency call (service 52). Its fields are not read: the
 * caller registers no listener, so only the MasterResponse error fields can matter.
 */
public class UpdateConcurrencyOnProductArchiveResponse extends MasterResponse {
}
