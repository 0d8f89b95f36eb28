<?php
// Stand-in server: files a receipt, from its verification URL ({url}) or from the OCR form
// ({buyer_pib, seller_pib, iznos, datum, image_base64}), as an expense of the buyer company.
require __DIR__ . '/../lib.php';

need_session();
$b = body();
$s = load_state();

if (isset($b['url'])) {
    $r = decode_receipt((string)$b['url']);
    if ($r === null) fail(400, 'URL није читљив фискални рачун.');
    $broj = $r['requestedBy'] . '-' . $r['signedBy'] . '-' . $r['totalCounter'];
    $buyerId = $r['buyerId'];
    $sellerPib = '';
    $iznos = $r['totalAmount'];
    $datum = gmdate('Y-m-d', intdiv($r['invoiceTime'], 1000));
    $url = (string)$b['url'];
} else {
    $r = ['buyer_pib' => $b['buyer_pib'] ?? '', 'seller_pib' => $b['seller_pib'] ?? '',
          'iznos' => $b['iznos'] ?? 0, 'datum' => $b['datum'] ?? ''];
    $buyerId = '10:' . $r['buyer_pib'];
    $sellerPib = (string)$r['seller_pib'];
    $iznos = (float)$r['iznos'];
    $datum = $r['datum'] ?: gmdate('Y-m-d');
    $broj = 'OCR-' . $sellerPib . '-' . $datum . '-' . $iznos;
    $url = '';
}

if (!preg_match('/^10:(\d{9})$/', $buyerId, $m)) {
    $id = ++$s['seq'];
    $reason = $buyerId === '' ? 'нема ИД купца' : 'ИД купца није ПИБ';
    $s['skip'][] = ['id' => $id, 'created_at' => gmdate('Y-m-d\TH:i:s'), 'reason' => $reason,
        'buyer_id_raw' => $buyerId, 'buyer_cc_id' => '', 'seller_pib' => $sellerPib, 'suf_json' => $r];
    save_state($s);
    reply(['ok' => true, 'action' => 'skipped', 'poruka' => 'Прескочено: рачун нема ПИБ купца.',
        'reason' => $reason, 'skip_log_id' => $id, 'buyerId' => $buyerId]);
}
$pib = $m[1];

foreach ($s['troskovi'] as $t) {
    if ($t['broj_racuna'] === $broj) {
        reply(['ok' => true, 'action' => 'duplicate', 'poruka' => 'Овај рачун је већ унет.', 'broj' => $t['broj']]);
    }
}

$created = !isset($s['tenants'][$pib]);
if ($created) $s['tenants'][$pib] = ['pib' => $pib, 'naziv' => 'Фирма ' . $pib];
$godina = substr($datum, 0, 4);
$n = 1;
foreach ($s['troskovi'] as $t) {
    if ($t['pib'] === $pib && $t['godina'] === $godina) $n = max($n, $t['broj'] + 1);
}
$arhivaId = ++$s['seq'];
if ($url === '') {
    $slika = bin2hex(random_bytes(8));
    file_put_contents(sys_get_temp_dir() . "/digiqrfi-$slika.jpg",
        base64_decode(preg_replace('/^data:[^,]*,/', '', (string)($b['image_base64'] ?? ''))));
    $url = (isset($_SERVER['HTTPS']) ? 'https' : 'http') . '://' . $_SERVER['HTTP_HOST']
        . dirname($_SERVER['SCRIPT_NAME']) . '/arhiva-lista.php?slika=' . $slika;
}
$s['troskovi'][] = ['pib' => $pib, 'godina' => $godina, 'broj' => $n, 'broj_racuna' => $broj];
$s['arhiva'][] = ['id' => $arhivaId, 'oznaka' => $broj, 'datum' => $datum, 'dobavljac' => '',
    'seller_pib' => $sellerPib, 'url' => $url];
save_state($s);
reply(['ok' => true, 'action' => 'created', 'buyer_naziv' => $s['tenants'][$pib]['naziv'], 'buyer_pib' => $pib,
    'buyer_created' => $created, 'trosak_broj' => $n, 'godina' => $godina,
    'iznos' => number_format($iznos, 2, '.', ''), 'arhiva_id' => $arhivaId]);

// Reads the vl parameter of a fiscal receipt's verification URL: base64 of a little-endian record
// (version, requestedBy, signedBy, counters, amount in ten-thousandths, time in ms, types, buyer
// id); the encrypted data, signature and hash after it are not checked. Null if it is no receipt.
function decode_receipt($url) {
    if (!preg_match('/[?&]vl=([^&#]+)/', $url, $m)) return null;
    $raw = base64_decode(rawurldecode($m[1]), true);
    if ($raw === false || strlen($raw) < 44) return null;
    $r = unpack('Cversion/a8requestedBy/a8signedBy/VtotalCounter/VtransactionTypeCounter/Pamount/PinvoiceTime/CinvoiceType/CtransactionType/CbuyerIdLength', $raw);
    if (strlen($raw) < 44 + $r['buyerIdLength']) return null;
    $r['buyerId'] = substr($raw, 44, $r['buyerIdLength']);
    $r['totalAmount'] = $r['amount'] / 10000;
    unset($r['amount'], $r['buyerIdLength']);
    return $r;
}
