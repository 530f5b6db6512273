/*
 * Runs a DICOM listener that accepts verification and storage requests from any peer and saves
 * each received object into the app's DICOM folder. start() registers an echo handler and a
 * storage handler, binds one connection to an application entity on a device, and returns the
 * Wi-Fi address and port to show the user; stop() unbinds it again. Each incoming object is
 * written to a temporary .part file and renamed to a unique .dcm name. It is then registered with
 * DICOMFileManager on the main thread, which sends a list-change broadcast and shows snackbars for
 * progress, duplicates or failures.
 */
package com.philips.h.android.util.dicom

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.R
import com.philips.kutil.getContentView
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.dcm4che3.data.Attributes
import org.dcm4che3.data.Tag
import org.dcm4che3.data.VR
import org.dcm4che3.io.DicomOutputStream
import org.dcm4che3.net.ApplicationEntity
import org.dcm4che3.net.Connection
import org.dcm4che3.net.Device
import org.dcm4che3.net.PDVInputStream
import org.dcm4che3.net.TransferCapability
import org.dcm4che3.net.Association
import org.dcm4che3.net.pdu.PresentationContext
import org.dcm4che3.net.service.BasicCEchoSCP
import org.dcm4che3.net.service.BasicCStoreSCP
import org.dcm4che3.net.service.DicomServiceRegistry
import org.dcm4che3.util.SafeClose
import android.net.wifi.WifiManager
import java.util.concurrent.Executors

/**
 * Broadcast action sent only after a received file has been parsed and added to the managed list,
 * so screens showing that list can reload.
 */
const val ACTION_DICOM_LIST_CHANGE = "com.philips.h.android.ACTION_DICOM_LIST_CHANGE"

class DICOMScpService(
    internal val activity: Activity
) {

    /**
     * Main-thread scope that runs the file registration and result snackbars after each store,
     * since store itself runs on a pool thread.
     */
    internal val mainScope = MainScope()

    // setup an SCP (Service Class Provider), create the device
    private val device = Device("StoreScp")

    //create the connection to listen
    private val connection = Connection()

    //create the AE (Application Entity)
    private val dicomServiceEntity = ApplicationEntity("*") //here we use *, that is, we accept everything

    /**
     * Storage handler registered for every SOP class ("*"); the overrides write the payload to
     * disk themselves.
     */
    private val storeScp: BasicCStoreSCP = object : BasicCStoreSCP("*") {
        override fun store (
            association: Association?,
            pc: PresentationContext?,
            rq: Attributes?,
            data: PDVInputStream?,
            rsp: Attributes?
        ) {
            super.store(association, pc, rq, data, rsp)
            // With any argument missing nothing is written and no snackbar is shown.
            if (association == null || pc == null || rq == null || data == null || rsp == null) {
                return
            }

            // store runs on a thread from the executor set in start(), so every view change is
            // posted to the UI thread.
            activity.runOnUiThread {
                getContentView(activity)?.let {
                    Snackbar.make(
                        it,
                        R.string.receiving_dicom,
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction(R.string.ignore) { }.show()
                }
            }

            // Status is set to 0 up front; only the catch block below replaces it, so every other
            // path that reaches the end keeps it.
            rsp.setInt(Tag.Status, VR.US, 0)

            val iUid = rq.getString(Tag.AffectedSOPInstanceUID)
            val cUid = rq.getString(Tag.AffectedSOPClassUID)
            val tsUid = pc.transferSyntax

            // The instance UID comes from the sender and is used as the file name. The
            // canonical-path check below rejects names that resolve outside the storage folder,
            // for example ones containing "../".
            val tmpFile = File(storageDir(activity),"$iUid.part")
            if (!isInsideDir(tmpFile, storageDir(activity))) {
                activity.runOnUiThread {
                    getContentView(activity)?.let {
                        Snackbar.make(
                            it,
                            R.string.receiving_dicom_write_failed,
                            Snackbar.LENGTH_INDEFINITE
                        ).setAction(R.string.ignore) { }.show()
                    }
                }
                return
            }
            try {
                val fmi = association.createFileMetaInformation(
                    iUid, cUid, tsUid)
                storeTo(fmi, data, tmpFile)
                // Dots are stripped and a counter is appended on collisions: "1.2.3" becomes
                // 123.dcm, then 123_1.dcm, 123_2.dcm, and so on.
                val targetFileName = iUid.replace(".", "")
                var f = File(storageDir(activity), "$targetFileName.dcm")
                var append = 1
                while (f.exists()) {
                    f = File(storageDir(activity), "${targetFileName}_${append++}.dcm")
                }
                // The .dcm name only appears after storeTo has finished writing, so a partly
                // received object stays under its .part name.
                tmpFile.renameTo(f)

                mainScope.launch {
                    var duplicated = false
                    // The lambda sets the duplicated flag and shows its own notice, which makes
                    // the code below skip the broadcast and the result snackbar.
                    val dicom = DICOMFileManager.addDicomIfNoExistsFromFile(f) {
                        duplicated = true
                        getContentView(activity)?.let {
                            Snackbar.make(
                                it,
                                R.string.dicom_duplicated,
                                Snackbar.LENGTH_INDEFINITE
                            ).setAction(R.string.ignore) { }.show()
                        }
                    }
                    if (duplicated) return@launch
                    if (dicom != null) {
                        activity.sendBroadcast(Intent(ACTION_DICOM_LIST_CHANGE))
                    }
                    getContentView(activity)?.let {
                        // A null result means the file could not be parsed, so the resolve-failed
                        // text is shown instead of the success text.
                        Snackbar.make(
                            it,
                            (if (dicom == null) R.string.fmt_dicom_resolve_failed
                            else R.string.fmt_receiving_dicom_success).let { rid ->
                                activity.resources.getString(rid)
                            },
                            Snackbar.LENGTH_INDEFINITE
                        ).setAction(R.string.ignore) { }.show()
                    }
                }
            } catch (e: Exception) {
                // Removes the partly written temp file so a failed transfer leaves nothing behind.
                tmpFile.delete()
                // Processing failure, so the sender does not take the image as stored.
                rsp.setInt(Tag.Status, VR.US, 0x0110)
                activity.runOnUiThread {
                    getContentView(activity)?.let {
                        Snackbar.make(
                            it,
                            R.string.receiving_dicom_write_failed,
                            Snackbar.LENGTH_INDEFINITE
                        ).setAction(R.string.ignore) { }.show()
                    }
                }
            }
        }
    }

    /**
     * Builds and binds the listener, and returns the address and port to advertise. Handlers,
     * connection, application entity, transfer capability and executor are all attached before
     * bindConnections opens the port.
     */
    fun start(
        aeTitle: String
    ): ScpServiceStartResult {
        //Add an echo SCP service (for management and monitoring)
        //and the C Store SCP service (for receiving pictures)
        val serviceRegistry = DicomServiceRegistry()
        serviceRegistry.addDicomService(BasicCEchoSCP())
        serviceRegistry.addDicomService(storeScp)
        //listen on all interfaces (or you can bind to 127.0.0.1 for local access only)
        connection.setHostname("0.0.0.0")
        connection.setPort(9999)
        //associating the services with the device
        device.setDimseRQHandler(serviceRegistry)
        //associating the connection with the device
        device.addConnection(connection)
        //associating the device with the AE
        device.addApplicationEntity(dicomServiceEntity)
        //indicate that the AE service can be accepting
        dicomServiceEntity.setAssociationAcceptor(true)
        //associating the connection with the AE
        dicomServiceEntity.addConnection(connection)
        //set the AE title
        dicomServiceEntity.setAETitle(aeTitle)
        //setup the transfer capabilities of the AE as SCP,
        //which has "*" as the Abstract Syntax and "*" as the Transfer Syntax
        dicomServiceEntity.addTransferCapability(
            TransferCapability(null, "*", TransferCapability.Role.SCP, "*"))
        // Each accepted association runs on a thread from this cached pool.
        device.setExecutor(Executors.newCachedThreadPool())
        device.bindConnections()
        // If there is no WifiManager or no connection info, the no_ip text is returned in place of
        // an address.
        val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifiManager?.connectionInfo?.ipAddress
        return ScpServiceStartResult(
            ipReadable = ip?.let { intToIP(it) }
                ?: activity.resources.getString(R.string.no_ip),
            port = connection.port
        )
    }

    /**
     * Closes the listening port and detaches the connection from the application entity.
     */
    fun stop() {
        device.unbindConnections()
        //dissociating the connection with the AE
        dicomServiceEntity.removeConnection(connection)
        //clean up of the connection
        connection.unbind()
    }

    internal fun storageDir (
        context: Context
    ) = DICOMFileManager.getDicomSavingDir(context)

    /**
     * Writes the file meta information header and then the raw dataset stream into one file.
     * SafeClose closes the stream even when writing fails, and the exception reaches the catch
     * block in store.
     */
    internal fun storeTo(
        fmi: Attributes,
        data: PDVInputStream,
        file: File
    ) {
        val out = DicomOutputStream(file)
        try {
            out.writeFileMetaInformation(fmi)
            data.copyTo(out)
        } finally {
            SafeClose.close(out)
        }
    }

    /**
     * Canonicalizes both paths and walks the file's parents up to the root, so the result is true
     * only for a file somewhere below dir. Any error while resolving paths gives false.
     */
    private fun isInsideDir(file: File, dir: File): Boolean {
        return try {
            val base = dir.canonicalFile
            var parent: File? = file.canonicalFile.parentFile
            while (parent != null) {
                if (parent == base) return true
                parent = parent.parentFile
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    // the address is packed with its first octet in the lowest byte
    private fun intToIP(ip: Int): String {
        return "${ip            and 0xFF}.${ip shr  8 and 0xFF}." +
               "${ip shr 16     and 0xFF}.${ip shr 24 and 0xFF}"
    }
}
