/*
 * Decides whether a parsed notification shows active driving guidance or active public-transport
 * guidance by comparing its button labels and texts with three fixed sets of localized strings.
 * Both checks read a NotificationValues object that they never change: they use its buttons map,
 * whose values are Button widgets, and its texts map, whose values are Strings. The sets are built
 * once when the class loads, and HashSet drops repeated entries, so duplicate labels in the lists
 * do no harm. Matching is exact String equality, so each variant, such as three dots versus a
 * single ellipsis character, or a non-breaking or zero-width space, needs its own entry.
 */
package com.telberix.lib.Parsing.Maps;

import android.widget.Button;

import com.telberix.lib.Parsing.NotificationValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The class has no instance state, and its methods only read the static sets after building them,
 * so the two checks can be called independently and in any order.
 */
public class Utils {
    //Localized labels of the "Exit navigation" button shown while driving directions are active
    public static final Set<String> EXIT_NAVIGATION = new HashSet<String>(Arrays.asList("Lumabas sa navigation",
            "Salir de la navegación",
            "Ieși din navigare",
            "నావిగేషన్ నుండి నిష్క్రమించండి",
            "Завершить",
            "Lumabas sa navigation",
            "結束導航",
            "Esci dal Navigatore",
            "Surt de la navegació",
            "Hætta leiðsögn",
            "Ukončit navigaci",
            "退出导航",
            "Keluar navigasi",
            "ナビを終了",
            "Έξοδος από την πλοήγηση",
            "Iziet no navigācijas",
            "Afslut navigation",
            "नेव्हिगेशनमधून बाहेर पडा",
            "Жол көрсетуден шығу",
            "Чабыттоодон чыгуу",
            "નેવિગેશનમાંથી બહાર નીકળો",
            "Цэсээс гарах",
            "Exit navigation",
            "Keluar daripada navigasi",
            "結束導航",
            "ចាកចេញ\u200bពីការ\u200bរុករក",
            "Sair da navegação",
            "Դուրս գալ նավիգացիայից",
            "ከአሰሳ ውጣ",
            "Exit navigation",
            "Navigatsiyadan chiqish",
            "Quitter la navigation",
            "Zakończ nawigację",
            "Thoát chế đi theo chỉ dẫn",
            "Dil nga navigimi",
            "Avsluta navigering",
            "Zapusti navigacijo",
            "Ukončiť navigáciu",
            "نیویگیشن سے باہر نکلیں",
            "Ondoka kwenye uelekezaji wa safari",
            "Sair da navegação",
            "Navigasyondan çık",
            "வழிகாட்டுவதிலிருந்து வெளியேறு",
            "ออกจากการนำทาง",
            "خروج از پیمایش",
            "Išjungti navigaciją",
            "ອອກຈາກການນຳທາງ",
            "יציאה מהניווט",
            "Exit navigation",
            "Poistu navigoinnista",
            "Exit navigation","Quitter la navigation",
            "Salir de la navegación",
            "Välju navigeerimisest",
            "Izađi iz navigacije",
            "Kilépés a navigációból",
            "Navigatie afsluiten",
            "Изход от навигацията",
            "নেভিগেশান থেকে প্রস্থান করুন",
            "नेभिगेशनबाट बाहिर निस्कनुहोस्",
            "Verlaat navigasie",
            "Avslutt navigasjonen",
            "नेविगेशन से बाहर निकलें",
            "ნავიგაციიდან გასვლა",
            "Navigation beenden",
            "Naviqasiyadan çıx",
            "내비게이션 종료",
            "നാവിഗേഷനിൽ നിന്ന് പുറത്തുകടക്കുക",
            "Излези од навигација",
            "ನ್ಯಾವಿಗೇಷನ್\u200cನಿಂದ ನಿರ್ಗಮಿಸಿ",
            "လမ်းပြတာ ရပ်လိုက်ပါ။",
            "الخروج من التنقل",
            "退出导航",
            "Вийти з режиму навігації",
            "Изађи из навигације",
            "ਆਵਾਗੌਣ ਤੋਂ ਬਾਹਰ ਨਿਕਲੋ",
            "යාත්\u200dරාකරණයෙන් ඉවත් වන්න",
            "Izađi iz navigacije"));
            
    //Localized labels of the stop button shown while public transport directions are active
    public static final Set<String> END_TRIP = new HashSet<String>(Arrays.asList("Tapusin ang biyahe",
            "Finalizar trayecto",
            "Încheie călătoria",
            "పర్యటనను ముగించు",
            "Закончить поездку",
            "Tapusin ang biyahe",
            "結束行程",
            "Interrompi navigazione",
            "Finalitza el trajecte",
            "Ljúka ferð",
            "Ukončit cestu",
            "结束行程",
            "Akhiri perjalanan",
            "経路案内を終了",
            "Τέλος δρομολογίου",
            "Beigt maršrutu",
            "Afslut rejse",
            "प्रवास समाप्त करा",
            "Сапарды аяқтау",
            "Сапарды аяктоо",
            "ટ્રિપ સમાપ્ત કરો",
            "Аяллыг дуусгах",
            "End ride",
            "Perjalanan tamat",
            "結束行程",
            "បញ្ចប់\u200bដំណើរ",
            "Encerrar viagem",
            "Ավարտել երթուղին",
            "የመጨረሻ ጉዞ",
            "End trip",
            "Sayohatni tugatish",
            "Mettre fin au trajet",
            "Zakończ podróż",
            "Kết thúc chuyến đi",
            "Përfundo udhëtimin",
            "Avsluta resa",
            "Končaj pot",
            "Ukončiť plán cesty",
            "دورہ ختم کریں",
            "Maliza safari",
            "Terminar viagem",
            "Seyahati bitir",
            "பயணத்தை முடி",
            "สิ้นสุดการเดินทาง",
            "پایان سفر",
            "Baigti kelionę",
            "ສິ້ນສຸດການເດີນທາງ",
            "סיום הנסיעה",
            "End trip",
            "Lopeta matka",
            "End trip",
            "Arrêter le trajet",
            "Finalizar viaje",
            "Lõpeta reis",
            "Završi put",
            "Útvonal vége",
            "Reis beëindigen",
            "Край на пътуването",
            "ট্রিপ শেষ করুন",
            "यात्रा टुङ्ग्याउनुहोस्",
            "Beëindig rit",
            "Avslutt turen",
            "यात्रा खत्म करें",
            "მგზავრობის დასრულება",
            "Fahrt beenden",
            "Səyahəti bitirin",
            "경로 안내 종료",
            "ട്രിപ്പ് അവസാനിപ്പിക്കുക",
            "Заврши патување",
            "ಪ್ರಯಾಣ ಮುಕ್ತಾಯಗೊಳಿಸಿ",
            "ခရီးစဉ်အဆုံးသတ်ရန်",
            "إنهاء الرحلة",
            "结束行程",
            "Кінець руху",
            "Заустави путовање",
            "ਦੌਰਾ ਸਮਾਪਤ ਕਰੋ",
            "සංචාරය අවසන් කරන්න",
            "Zaustavi putovanje"));
    //Localized texts shown while the driving route is being recalculated
    public static final Set<String> REROUTING = new HashSet<String>(Arrays.asList("Nagre-reroute...",
            "Redirigiendo...",
            "Se reconfigurează traseul...",
            "రీరూట్ చేస్తోంది...",
            "Обновление маршрута…",
            "Nagre-reroute...",
            "正在重新規劃路線…",
            "Rielaborazione percorso…",
            "S'està modificant la ruta...",
            "Endurbeinir...",
            "Přesměrování...",
            "正在更改路线…",
            "Mengubah rute...",
            "経路の再検索中...",
            "Επανυπολογισμός διαδρομής...",
            "Notiek jauna maršruta izstr.…",
            "Beregner ny rute...",
            "मार्ग बदलत आहे…",
            "Бағыт өзгертілуде...",
            "Жаңы маршрут түзүлүүдө...",
            "રસ્તો બદલી રહ્યાં છીએ…",
            "Маршрутыг өөрчилж байна...",
            "Rerouting…",
            "Melencongkan...",
            "正在改變路線…",
            "កំពុង\u200bរក\u200bផ្លូវ\u200bឡើង\u200bវិញ...",
            "Traçando novo trajeto...",
            "Նոր երթուղիներ...",
            "እንደገና በማስመር ላይ...",
            "Rerouting...",
            "Marshrut yangilanmoqda...",
            "Modifier l'itinéraire...",
            "Zmieniam trasę…",
            "Đang đổi tuyến đường...",
            "Po vendos itinerar të ri...",
            "Beräknar ny rutt\u00a0…",
            "Preusmerjanje …",
            "Trasa sa prepočítava…",
            "راستہ تبدیل کر رہا ہے…",
            "Inachagua njia mbadala...",
            "A redirecionar...",
            "Yeni rota belirleniyor...",
            "மாற்று வழிகளைத் தேடுகிறது...",
            "กำลังเปลี่ยนเส้นทาง...",
            "در حال تغییر مسیر…",
            "Iš naujo nustatomas maršrutas",
            "ກຳລັງປ່ຽນເສັ້ນທາງ...",
            "משנה מסלול...",
            "Rerouting...",
            "Etsitään uutta reittiä…",
            "Rerouting...",
            "Calcul du nouvel itinéraire…",
            "Redirigiendo…",
            "Marsruudi muutmine...",
            "Preusmjeravanje...",
            "Újratervezés...",
            "Route wijzigen…",
            "Маршрутът се променя...",
            "রুট পরিবর্তন করা হচ্ছে...",
            "मार्ग बदल्दै...",
            "Nuwe roete …",
            "Finner ny rute\u00a0…",
            "रास्ता बदला जा रहा है...",
            "გადამისამართება…",
            "Route wird neu berechnet...",
            "Marşrut dəyişdirilir...",
            "경로 변경 중...",
            "വഴി മാറ്റുന്നു...",
            "Се променува маршрута…",
            "ಮಾರ್ಗ ಬದಲಿಸಲಾಗುತ್ತಿದೆ...",
            "လမ်းကြောင်းပြောင်းနေသည်...",
            "جارٍ تغيير المسار...",
            "正在更改路线…",
            "Прокладання нового маршруту…",
            "Одређивање нове путање...",
            "ਰਸਤਾ ਬਦਲਿਆ ਜਾ ਰਿਹਾ ਹੈ…",
            "නැවත මාර්ගය සැකසෙමින්...",
            "Određivanje nove putanje..."));

    /**
     * Detect that Google Maps is currently in auto-guidance mode
     * @param values The NotificationValues object from the current notification
     * @return True if Google Maps is currently in auto-guidance mode, otherwise false
     */
    public static boolean containsMapsCarDirections(NotificationValues values) {
        // Every button is scanned whatever its key, so an exit label is found wherever the
        // notification puts it. An empty buttons map skips the loop and falls straight through to
        // false.
        for (Button button : values.buttons.values()) {
            // Null buttons and buttons with null text are skipped before lookup. Only the first
            // button whose label is in EXIT_NAVIGATION is acted on, because both outcomes inside
            // this branch return. Later buttons are never examined, even if they would also match.
            if (button != null && button.getText() != null && EXIT_NAVIGATION.contains(button.getText())) {
                //EXIT_NAVIGATION is included when auto-guidance is running
                for (String s : values.texts.values()) {
                    // A single matching text vetoes the result, whatever its key in the texts map,
                    // and null texts are skipped. For example, a button labelled "Exit navigation"
                    // together with a text "Rerouting..." returns false, so a route that is being
                    // recalculated is not reported as guidance. A text "Rerouting…" written with
                    // the single ellipsis character also matches, because both spellings are
                    // listed separately.
                    if (s != null && REROUTING.contains(s))
                        //REROUTING is included while auto-guidance is recalculating the route
                        return false;
                }
                // This is reached only when an exit button was found and no text matched
                // REROUTING. For example, a button "Navigation beenden" with texts holding only a
                // distance and a street name returns true. An empty texts map also leads here.
                return true;
            }
        }
        // No button carried an exit label. This covers an empty map, buttons that are all null or
        // have null text, and labels that differ from every entry in EXIT_NAVIGATION by even one
        // character.
        return false;
    }

    /**
     * Detect that Google Maps is currently in public transport-guidance mode
     * @param values The NotificationValues object from the current notification
     * @return True if Google Maps is currently in public transport-guidance mode, otherwise false
     */
    public static boolean containsMapsPTDirections(NotificationValues values) {
        // Unlike the driving check, only the button stored under this single key is examined. An
        // END_TRIP label on a button stored under any other key is never seen, and a missing key
        // gives null, which the next check treats as no match.
        Button stopButton = values.buttons.get("actions-action_stop-action_stop_text");
        // The label must equal an END_TRIP entry exactly. For example, "End trip" or "Fahrt
        // beenden" pass, while "End Trip", which differs only in case, fails. The texts map is not
        // consulted, so unlike the driving check there is no rerouting veto here.
        if (stopButton != null && stopButton.getText() != null && END_TRIP.contains(stopButton.getText())) {
            //END_TRIP is included when public transport-guidance is running
            return true;
        }
        // This covers a stop button absent from the map, a button whose text is null, and a label
        // outside END_TRIP. All three give false, so a caller cannot tell them apart from the
        // result alone.
        return false;
    }
}
