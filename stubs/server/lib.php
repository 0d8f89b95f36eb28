<?php
// Stand-in for the accounting office's server (the DigiQRFI API), run under PHP's built-in server:
//   php -S 127.0.0.1:8080 -t stubs/server
// Accounts come from accounts.json beside this file; the receipts, buyers, expenses, archive and
// skip log live in a JSON file outside git (DIGIQRFI_STATE, or digiqrfi-state.json in the system
// temp folder), made on first use. Every reply is JSON; an error reply carries the request id that
// the app sends in its X-Debug-Req header.

function reply($data, $code = 200) {
    http_response_code($code);
    header('Content-Type: application/json; charset=utf-8');
    echo json_encode($data, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES);
    exit;
}

function fail($code, $msg) {
    reply(['error' => $msg, 'debug_req' => $_SERVER['HTTP_X_DEBUG_REQ'] ?? ''], $code);
}

function body() {
    return json_decode(file_get_contents('php://input'), true) ?: [];
}

function need_session() {
    session_start();
    if (empty($_SESSION['pib'])) fail(401, 'Нисте пријављени.');
}

function state_path() {
    return getenv('DIGIQRFI_STATE') ?: sys_get_temp_dir() . '/digiqrfi-state.json';
}

function load_state() {
    $s = is_file(state_path()) ? json_decode(file_get_contents(state_path()), true) : null;
    return $s ?: ['seq' => 0, 'tenants' => [], 'troskovi' => [], 'arhiva' => [], 'skip' => []];
}

function save_state($s) {
    file_put_contents(state_path(), json_encode($s, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES), LOCK_EX);
}
