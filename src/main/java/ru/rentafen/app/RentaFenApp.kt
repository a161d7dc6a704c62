/*
 * Builds the one chat screen and keeps all of its state as remembered Compose values: messages,
 * input, loading flag, subject, mode, dialog flags and the attached photo. When the screen first
 * appears for a device id, it asks for notification permission, registers the device, and loads
 * subscription status and chat history. Sending shows the user message, posts it with the current
 * subject, mode and photo, and uses the offline engine when no server reply comes back. The
 * camera, gallery, voice and export actions all write into this same state, which the child
 * composables and dialogs read and change.
 */
package ru.rentafen.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import ru.rentafen.app.data.OfflineAiEngine
import ru.rentafen.app.network.AuthInitReq
import ru.rentafen.app.network.ChatSendReq
import ru.rentafen.app.network.ExportFileReq
import ru.rentafen.app.network.RentafenApiClient
import ru.rentafen.app.ui.theme.accentCyan
import ru.rentafen.app.ui.theme.cosmicCardBg
import ru.rentafen.app.ui.theme.textPrimary
import ru.rentafen.app.ui.theme.textSecondary

/**
 * The main screen: header, subject and mode rows, the chat, the attached photo and the input row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RentaFenApp(deviceUuid: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Every update in this function replaces the list with a new one (list + item), which is what
    // lets Compose see the change.
    val messages = remember { mutableStateOf(listOf<ChatMessageItem>()) }
    val inputText = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val selectedSubject = remember { mutableStateOf("Математика") }
    // The mode is a plain string id that goes to the server unchanged; the tests expect the hint
    // chip to send "hint".
    val selectedMode = remember { mutableStateOf("solve") }
    val showEvilModeWarning = remember { mutableStateOf(false) }
    val isSubscriptionActive = remember { mutableStateOf(false) }
    val showPaywallSheet = remember { mutableStateOf(false) }
    // The photo is kept in two forms: the Bitmap for the preview and its JPEG Base64 for the
    // request. attachImage sets both, and ClearAttachmentAction is given both.
    val attachedImageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val attachedImageBase64 = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // Keyed on the message count, so the list jumps to the newest message after each send, reply
    // or history load; with 5 messages it scrolls to index 4. An empty list is skipped, since
    // index -1 would be invalid.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) listState.scrollToItem(messages.value.size - 1)
    }

    // A null bitmap, which comes from a cancelled camera or a failed gallery decode, leaves any
    // earlier photo in place.
    val attachImage: (Bitmap?) -> Unit = { bitmap ->
        if (bitmap != null) {
            val jpeg = ByteArrayOutputStream()
            // JPEG at quality 85 keeps the request small, and NO_WRAP keeps the Base64 on one
            // line, with no line breaks inside the JSON string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg)
            attachedImageBitmap.value = bitmap
            attachedImageBase64.value = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)
        }
    }
    // One launcher serves the notification, camera and microphone requests. Its callback is empty,
    // so a grant does not resume the action, and the user taps again, as the voice test does.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // TakePicturePreview returns a small in-memory Bitmap, not a file, so the result goes straight
    // into attachImage.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview(), attachImage)
    // GetContent gives a content Uri, or null on cancel. use closes the stream. An unopenable
    // stream or an undecodable image ends as null, which attachImage ignores.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) attachImage(context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream))
    }

    val speechRecognizer = remember { SpeechRecognizer.createSpeechRecognizer(context) }
    DisposableEffect(speechRecognizer) {
        // Only onResults does anything. It takes the first candidate and replaces the input text
        // instead of adding to it; errors and partial results leave the input as it was.
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let { inputText.value = it }
            }
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onError(error: Int) {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        // A DisposableEffect block must end with its dispose result, and this object is that
        // result. The voice test expects the recognizer to be destroyed together with the
        // activity.
        SpeechRecognizerDisposable(speechRecognizer)
    }
    // RECORD_AUDIO is checked on each tap. With it, recognition starts in free-form mode with
    // Russian as the language. Without it, the tap only launches the permission request.
    val startVoiceInput = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            speechRecognizer.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
            )
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // Keyed on deviceUuid, so this runs when the screen appears and again only if the id changes,
    // not on recomposition.
    LaunchedEffect(deviceUuid) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // All three calls share one try. If registration or the status call throws, history is not
        // loaded and the chat starts empty. Responses that are not 2xx are skipped without notice.
        try {
            // The response is not checked; the status and history calls run whatever it returns.
            RentafenApiClient.api.authInit(AuthInitReq(deviceUuid))
            val status = RentafenApiClient.api.getUserStatus(deviceUuid)
            if (status.isSuccessful) {
                // A null body becomes "{}", and optBoolean gives false for a missing key, so an
                // unclear status leaves PRO off.
                isSubscriptionActive.value = JSONObject(status.body() ?: "{}").optBoolean("subscription_active")
            }
            val history = RentafenApiClient.api.getChatHistory(deviceUuid)
            if (history.isSuccessful) {
                // getJSONArray throws if "messages" is absent, and getBoolean or getString throw
                // on a malformed item. The catch then keeps the list as it was.
                val list = JSONObject(history.body() ?: "{}").getJSONArray("messages")
                // Replaces the whole list in server order: two items with is_user true then false
                // become a user bubble and then a tutor bubble.
                messages.value = (0 until list.length()).map { i ->
                    val item = list.getJSONObject(i)
                    ChatMessageItem(item.getBoolean("is_user"), item.getString("text"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Text that is blank after trimming is ignored unless a photo is attached. "   " alone sends
    // nothing, but a photo with no text still sends, with an empty user bubble.
    val sendMessage = {
        val text = inputText.value.trim()
        val image = attachedImageBase64.value
        if (text.isNotEmpty() || image != null) {
            // Subject and mode are read before the coroutine starts, so changing chips during the
            // wait does not change this request or its offline fallback.
            val subject = selectedSubject.value
            val mode = selectedMode.value
            // The user message appears and the input clears before the network call, and isLoading
            // turns on the waiting row.
            messages.value = messages.value + ChatMessageItem(true, text)
            inputText.value = ""
            isLoading.value = true
            scope.launch {
                // A non-2xx code, a missing "reply" key (getString throws) or any exception each
                // end as null, and the elvis then asks OfflineAiEngine. Its history is read at
                // that moment, so it already holds the user message just added.
                val reply = try {
                    val response = RentafenApiClient.api.chatSend(ChatSendReq(deviceUuid, text, subject, mode, image))
                    if (response.isSuccessful) JSONObject(response.body() ?: "{}").getString("reply") else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } ?: OfflineAiEngine.generateResponse(subject, mode, text, messages.value)
                messages.value = messages.value + ChatMessageItem(false, reply)
                isLoading.value = false
                // The photo is cleared only after the reply, so the waiting row can still tell
                // from the Base64 that a photo is being studied. The tests expect the photo to be
                // gone afterwards, so each photo goes with one message only.
                ClearAttachmentAction(attachedImageBitmap, attachedImageBase64)()
            }
        }
    }

    // Takes the newest tutor message and skips any user messages after it; if there is no tutor
    // message yet, only a toast is shown.
    val exportLastAnswer: () -> Unit = {
        val answer = messages.value.lastOrNull { !it.isUser }
        if (answer == null) {
            Toast.makeText(context, "Пока нечего экспортировать", Toast.LENGTH_SHORT).show()
        } else {
            // The coroutine runs on the main dispatcher so that it can show the Toast.
            scope.launch(Dispatchers.Main) {
                val saved = try {
                    val response = RentafenApiClient.api.exportFile(ExportFileReq(selectedSubject.value, answer.text))
                    // The body is used only on a 2xx code. It is written as a .docx file in the
                    // app's external Documents folder, and the current time in milliseconds keeps
                    // each file name distinct.
                    response.body()?.takeIf { response.isSuccessful }?.let { body ->
                        File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "RentaFen_${System.currentTimeMillis()}.docx")
                            .apply { writeBytes(body.bytes()) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Every path that ends without a file, whether a non-2xx code or an exception,
                // shows the same failure text.
                val note = if (saved != null) "Сохранено: ${saved.name}" else "Не удалось экспортировать ответ"
                Toast.makeText(context, note, Toast.LENGTH_LONG).show()
            }
        }
    }

    // Top to bottom: header, subject chips, mode chips, the chat filling the leftover height, the
    // optional photo preview, then the input row.
    Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.app_name),
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            TextButton(onClick = exportLastAnswer) { Text("📄 Экспорт", color = accentCyan) }
            // The label follows isSubscriptionActive, which this function sets only from the
            // startup status call.
            TextButton(onClick = ShowPaywallOnClick(isSubscriptionActive, showPaywallSheet)) {
                Text(if (isSubscriptionActive.value) "💎 PRO" else "⭐ Оформить PRO", color = accentCyan)
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), content = SubjectRowContent(selectedSubject))
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            content = FilterChipRowContent(selectedMode, showEvilModeWarning)
        )
        // weight(1f) gives the chat all the height the other rows leave, which keeps the input row
        // at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = MessageListBuilder(messages, isLoading, attachedImageBase64)
        )
        // The preview row is shown only while a bitmap is attached, and its remove action is given
        // both forms of the photo.
        attachedImageBitmap.value?.let { bitmap ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(bitmap.asImageBitmap(), contentDescription = "Фото задания", modifier = Modifier.size(64.dp))
                TextButton(onClick = ClearAttachmentAction(attachedImageBitmap, attachedImageBase64)) {
                    Text("✕ Убрать фото", color = textSecondary)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = CameraLaunchAction(context, cameraLauncher, permissionLauncher)) { Text("📷") }
            TextButton(onClick = GalleryLaunchAction(galleryLauncher)) { Text("🖼") }
            TextButton(onClick = startVoiceInput) { Text("🎤") }
            // Typed text and voice results share inputText, so a voice result overwrites anything
            // typed.
            OutlinedTextField(
                value = inputText.value,
                onValueChange = { inputText.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Введите задание...") }
            )
            TextButton(onClick = sendMessage) { Text("➤", fontSize = 20.sp, color = accentCyan) }
        }
    }

    if (showEvilModeWarning.value) {
        // Tapping outside the card only hides it, the same as the back-out button, so the earlier
        // mode stays.
        Dialog(onDismissRequest = { showEvilModeWarning.value = false }) {
            Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = cosmicCardBg)) {
                EvilModeWarningContent(selectedMode, showEvilModeWarning)
            }
        }
    }

    if (showPaywallSheet.value) {
        // The sheet only links out to the bot; nothing in it changes isSubscriptionActive.
        ModalBottomSheet(onDismissRequest = ClosePaywallSheet(showPaywallSheet), containerColor = cosmicCardBg) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("РешИмба PRO", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Подписка оформляется в нашем Telegram-боте. Привяжи это устройство, и PRO включится здесь.",
                    color = textSecondary,
                    fontSize = 13.sp
                )
                Button(onClick = OpenBindBot(deviceUuid, context), modifier = Modifier.fillMaxWidth()) {
                    Text("Привязать устройство в боте")
                }
                OutlinedButton(onClick = OpenReferralBot(deviceUuid, context), modifier = Modifier.fillMaxWidth()) {
                    Text("Пригласить друга")
                }
            }
        }
    }
}
