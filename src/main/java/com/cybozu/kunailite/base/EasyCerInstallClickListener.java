/*
 * Hands the stored PKCS#12 client certificate profile to the system certificate installer. On
 * click it reads the file at cer.profilePfxPath into memory and puts the bytes in a KeyChain
 * install intent under the PKCS12 extra. It then starts that intent for a result. Any failure is
 * logged and shown as a KunaiException dialog, with the exception message as its detail.
 */
package com.cybozu.kunailite.base;

import android.content.Intent;
import android.security.KeyChain;
import android.view.View;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class EasyCerInstallClickListener implements View.OnClickListener {

  final BaseConnectionEasyCer cer;

  EasyCerInstallClickListener(BaseConnectionEasyCer cer) {
    this.cer = cer;
  }

  @Override
  public void onClick(View view) {
    Intent intent = KeyChain.createInstallIntent();
    try {
      byte[] bytes;
      {
        // When h.e reports true for the path, the missing-file branch below is taken before any
        // file is opened.
        if (androidx.core.app.h.e(this.cer.profilePfxPath)) {
          throw new FileNotFoundException();
        }
        File file = new File(this.cer.profilePfxPath);
        // The buffer is sized from the file length, cast to int.
        bytes = new byte[(int) file.length()];
        FileInputStream is = new FileInputStream(file);
        is.read(bytes);
        is.close();
      }
      intent.putExtra("PKCS12", bytes);
      // The installer's answer comes back to cer under request code 1.
      this.cer.startActivityForResult(intent, 1);

    } catch (FileNotFoundException e) {
      Logger.warning(e);
      KunaiException exception = new KunaiException(e);
      exception.setDetail(e.getMessage());
      exception.buildDialog(this.cer).show();
    } catch (Exception e) {
      Logger.warning(e);
      KunaiException exception = new KunaiException(e);
      exception.setDetail(e.getMessage());
      exception.buildDialog(this.cer).show();
    }
  }
}
